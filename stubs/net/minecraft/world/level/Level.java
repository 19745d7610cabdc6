/* Stand-in for Minecraft's Level: a dimension with its game time and entities by id; sounds played are kept in a list. */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new ResourceLocation("overworld"));
    private final ResourceKey<Level> dimension;
    private final boolean client;
    private long time;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public final List<SoundEvent> sounds = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean client) { this.dimension = dimension; this.client = client; }

    public long m_46467_() { return time; }
    public void setGameTime(long time) { this.time = time; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    public boolean m_5776_() { return client; }

    public Entity m_6815_(int id) { return entities.get(id); }
    public void addEntity(Entity e) { e.setLevel(this); entities.put(e.m_19879_(), e); }
    public void removeEntity(Entity e) { entities.remove(e.m_19879_()); }
    public Collection<Entity> entities() { return entities.values(); }

    /**
     * Only records the sound, unlike Minecraft, which plays it for nearby players other than
     * except.
     */
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound); }
}
