/* Stand-in for Minecraft's Entity: an id, a UUID, a name, a position, a rotation and a velocity in a level, with data other
 * mods attach to it (saved under "ForgeCaps"). Rotation is in degrees; yaw 0 looks along +z and yaw 90 along -x, pitch
 * 90 looks straight down. There are no blocks, so every entity in the same level is in sight. */
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.INBTSerializable;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = IDS.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    protected String name = "Entity";
    private double x, y, z;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    public int f_19797_, f_19802_;
    private Vec3 motion = Vec3.ZERO;
    private boolean sprinting, silent, invisible;
    protected boolean removed;
    private final Map<String, INBTSerializable<CompoundTag>> caps = new LinkedHashMap<>();
    /** Loaded attached data whose owner has not attached itself yet. */
    private CompoundTag pendingCaps = new CompoundTag();

    protected Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Component m_7755_() { return Component.m_237113_(name); }
    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public BlockPos m_20183_() { return new BlockPos(m_146903_(), m_146904_(), m_146907_()); }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public float m_20206_() { return type.height(); }
    /**
     * Eyes sit at 0.9 of the type's height; Minecraft uses each entity's own eye height, by
     * default 0.85 of it, and 1.62 for a standing player.
     */
    public Vec3 m_146892_() { return new Vec3(x, y + m_20206_() * 0.9, z); }
    public double m_20188_() { return m_146892_().f_82480_; }
    /**
     * partial is ignored; Minecraft interpolates from the last tick's position.
     */
    public Vec3 m_20299_(float partial) { return m_146892_(); }

    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void setRot(float yaw, float pitch) { yRot = yaw; xRot = Math.max(-90, Math.min(90, pitch)); }

    public Vec3 m_20154_() { return look(yRot, xRot); }
    public Vec3 m_20252_(float partial) {
        return look(f_19859_ + (yRot - f_19859_) * partial, f_19860_ + (xRot - f_19860_) * partial);
    }

    private static Vec3 look(float yaw, float pitch) {
        double y = Math.toRadians(yaw), p = Math.toRadians(pitch);
        return new Vec3(-Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }

    public Vec3 m_20184_() { return motion; }
    public void setDeltaMovement(Vec3 motion) { this.motion = motion; }

    public double m_20280_(Entity o) { return m_20182_().m_82546_(o.m_20182_()).m_82556_(); }
    /**
     * Only the flag counts; Minecraft also shows the entity to spectators and to teammates whose
     * team sees invisible friends.
     */
    public boolean m_20177_(Player viewer) { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean m_6084_() { return !removed; }
    public boolean m_5833_() { return false; }
    public boolean isSprinting() { return sprinting; }
    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public void m_20225_(boolean silent) { this.silent = silent; }
    public boolean isSilent() { return silent; }
    public void remove() { removed = true; }

    /**
     * Always false; Minecraft's is true for removed entities, for invulnerable ones (with
     * exceptions) and for fire against fire-immune ones.
     */
    public boolean m_6673_(DamageSource source) { return false; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /** One game tick: remembers the last rotation and moves by the velocity, which then slows down. */
    public void tick() {
        f_19797_++;
        f_19859_ = yRot; f_19860_ = xRot;
        // Minecraft's base tick does not move the entity; here x and z change and the velocity
        // keeps 0.6 of itself each tick, with no gravity.
        if (motion.m_82556_() > 0) {
            x += motion.f_82479_; z += motion.f_82481_;
            motion = motion.m_82490_(0.6);
            if (motion.m_82556_() < 1.0E-5) motion = Vec3.ZERO;
        }
    }

    /** The attached data under key, made and attached on first use. */
    @SuppressWarnings("unchecked")
    public <T extends INBTSerializable<CompoundTag>> T capability(String key, Supplier<T> make) {
        return (T) caps.computeIfAbsent(key, k -> {
            T made = make.get();
            if (pendingCaps.m_128441_(k)) made.deserializeNBT(pendingCaps.getCompound(k));
            return made;
        });
    }

    /**
     * The keys are the stub's own; Minecraft saves Pos, Motion and Rotation as lists and the UUID
     * as an int array.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128362_("UUID", uuid);
        tag.m_128359_("Name", name);
        tag.put("X", x); tag.put("Y", y); tag.put("Z", z);
        tag.put("Yaw", yRot); tag.put("Pitch", xRot);
        tag.m_128379_("Sprinting", sprinting);
        save(tag);
        CompoundTag c = new CompoundTag();
        caps.forEach((k, v) -> c.m_128365_(k, v.serializeNBT()));
        tag.m_128365_("ForgeCaps", c);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        m_6034_(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        setRot(tag.getFloat("Yaw"), tag.getFloat("Pitch"));
        sprinting = tag.m_128471_("Sprinting");
        load(tag);
        pendingCaps = tag.getCompound("ForgeCaps");
        caps.forEach((k, v) -> { if (pendingCaps.m_128441_(k)) v.deserializeNBT(pendingCaps.getCompound(k)); });
    }

    /** Subclasses add their own data to and read it from the entity's tag. */
    protected void save(CompoundTag tag) {}

    protected void load(CompoundTag tag) {}

    @Override public String toString() { return name; }
}
