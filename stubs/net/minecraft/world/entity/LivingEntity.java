/* Stand-in for Minecraft's LivingEntity: health, absorption, attributes with modifiers, effects, a held item and the hurt
 * sequence. hurt posts LivingAttackEvent, LivingHurtEvent, then takes armour (amount x 10 / (10 + armour)) and absorption
 * off, posts LivingDamageEvent, takes the health, pushes the target away from the attacker (LivingKnockBackEvent) and
 * posts LivingDeathEvent at 0 health; a cancelled event stops the hit. A hit starts a 10-tick hurt cooldown. */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;
import net.minecraftforge.registries.ForgeRegistries;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20, absorption;
    private ItemStack held = ItemStack.EMPTY;
    private boolean usingItem;

    protected LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    /** The entity's instance of a registered attribute. */
    public AttributeInstance m_21051_(Attribute a) {
        return ForgeRegistries.ATTRIBUTES.containsValue(a) ? attributes.computeIfAbsent(a, AttributeInstance::new) : null;
    }

    public double m_21133_(Attribute a) { AttributeInstance i = m_21051_(a); return i == null ? 0 : i.m_22135_(); }

    public boolean m_21023_(MobEffect e) { return effects.containsKey(e); }
    public void m_7292_(MobEffectInstance e) { effects.put(e.effect(), e); }
    public Map<MobEffect, MobEffectInstance> effects() { return effects; }

    public float m_21223_() { return health; }
    /**
     * Clamps to a fixed 20 and clears removed whenever health is above 0, unlike Minecraft, which
     * clamps to the max health attribute and does not revive the entity.
     */
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(20, health)); if (this.health > 0) removed = false; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float absorption) { this.absorption = Math.max(0, absorption); }

    public ItemStack m_21205_() { return held; }
    public void setHeld(ItemStack held) { this.held = held; }
    public boolean m_6117_() { return usingItem; }
    public void setUsingItem(boolean usingItem) { this.usingItem = usingItem; }
    /**
     * Always false in this stub, unlike Minecraft, which gives true while the entity sleeps in a
     * bed.
     */
    public boolean m_5803_() { return false; }

    @Override public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /** Line of sight: there are no blocks, so anything in the same level within 128 blocks. */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_() && m_20280_(other) < 128 * 128; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Any remaining cooldown blocks the hit here, unlike Minecraft, which lets a stronger hit
        // through while the cooldown is above 10 and applies only the difference.
        if (m_9236_().m_5776_() || !m_6084_() || m_6673_(source) || f_19802_ > 0) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        // Simpler than Minecraft, which also weighs armour toughness and lowers damage further for
        // the resistance effect and protective enchantments.
        amount = (float) (hurt.getAmount() * 10 / (10 + m_21133_(Attributes.f_22284_)));
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount - absorbed);
        if (MinecraftForge.EVENT_BUS.post(damage)) return false;
        health = Math.max(0, health - Math.max(0, damage.getAmount()));
        // Minecraft starts a 20-tick cooldown here, not 10.
        f_19802_ = 10;
        Entity attacker = source.m_7639_();
        if (attacker != null) m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        if (health <= 0 && !MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) removed = true;
        return true;
    }

    /** Pushes the entity away from the direction (dx, dz) by strength. */
    public void m_147240_(double strength, double dx, double dz) {
        LivingKnockBackEvent e = new LivingKnockBackEvent(this, (float) strength, dx, dz);
        if (MinecraftForge.EVENT_BUS.post(e) || e.getStrength() <= 0) return;
        Vec3 dir = new Vec3(dx, 0, dz).m_82541_();
        // Minecraft also halves the current motion, adds upward lift on the ground and scales the
        // strength by knockback resistance; this stub only subtracts the push.
        setDeltaMovement(m_20184_().m_82546_(dir.m_82490_(e.getStrength())));
    }

    @Override
    public void tick() {
        super.tick();
        if (f_19802_ > 0) f_19802_--;
        effects.values().removeIf(e -> !e.tick());
    }

    @Override
    protected void save(CompoundTag tag) {
        tag.put("Health", health);
        tag.put("AbsorptionAmount", absorption);
        tag.m_128359_("HandItem", m_21205_().m_41619_() ? "" : m_21205_().toString());
        tag.m_128379_("UsingItem", usingItem);
        ListTag attrs = new ListTag();
        attributes.forEach((a, i) -> {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Name", ForgeRegistries.ATTRIBUTES.getKey(a).toString());
            t.m_128347_("Base", i.m_22115_());
            ListTag mods = new ListTag();
            for (AttributeModifier m : i.m_22122_()) {
                CompoundTag mt = new CompoundTag();
                mt.m_128362_("UUID", m.id()); mt.m_128359_("Name", m.name());
                mt.m_128347_("Amount", m.amount()); mt.m_128405_("Operation", m.operation().ordinal());
                mods.add(mt);
            }
            t.m_128365_("Modifiers", mods);
            attrs.add(t);
        });
        tag.m_128365_("Attributes", attrs);
        ListTag fx = new ListTag();
        effects.values().forEach(e -> {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", e.effect().toString()); t.m_128405_("Duration", e.duration()); t.m_128405_("Amplifier", e.amplifier());
            fx.add(t);
        });
        tag.m_128365_("ActiveEffects", fx);
    }

    @Override
    protected void load(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.getFloat("Health");
        // Minecraft does not mark an entity removed because its loaded health is zero.
        removed = health <= 0;
        absorption = tag.getFloat("AbsorptionAmount");
        String item = tag.m_128461_("HandItem");
        held = item.isEmpty() ? ItemStack.EMPTY : new ItemStack(new ResourceLocation(item));
        usingItem = tag.m_128471_("UsingItem");
        ListTag attrs = tag.m_128437_("Attributes", 10);
        for (int i = 0; i < attrs.size(); i++) {
            CompoundTag t = attrs.m_128728_(i);
            AttributeInstance inst = m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(t.m_128461_("Name"))));
            if (inst == null) continue;
            inst.m_22100_(t.m_128459_("Base"));
            for (AttributeModifier m : new ArrayList<>(inst.m_22122_())) inst.m_22130_(m);
            ListTag mods = t.m_128437_("Modifiers", 10);
            for (int j = 0; j < mods.size(); j++) {
                CompoundTag mt = mods.m_128728_(j);
                inst.m_22118_(new AttributeModifier(mt.m_128342_("UUID"), mt.m_128461_("Name"), mt.m_128459_("Amount"),
                        AttributeModifier.Operation.values()[mt.m_128451_("Operation")]));
            }
        }
        effects.clear();
        ListTag fx = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < fx.size(); i++) {
            CompoundTag t = fx.m_128728_(i);
            MobEffect e = MobEffect.byName(t.m_128461_("Id"));
            if (e != null) effects.put(e, new MobEffectInstance(e, t.m_128451_("Duration"), t.m_128451_("Amplifier"), false, true));
        }
    }
}
