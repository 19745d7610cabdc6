/* Stand-in for Minecraft's Player: a living entity with a profile and abilities; its tick is wrapped in PlayerTickEvent
 * START and END, and a player can only be hurt by players who may harm it. */
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>(null, 1.8f);
    private final Abilities abilities = new Abilities();

    public Player(Level level, GameProfile profile) {
        super(TYPE, level);
        setUUID(profile.getId());
        name = profile.getName();
    }

    public Abilities m_150110_() { return abilities; }

    public boolean m_7099_(Player other) { return true; }

    /** Shows a message to this player, in the chat or on the action bar. */
    public void m_5661_(Component message, boolean actionBar) {}

    @Override
    public boolean m_6673_(DamageSource source) { return abilities.f_35934_ || super.m_6673_(source); }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_7639_() instanceof Player attacker && attacker != this && !attacker.m_7099_(this)) return false;
        return super.m_6469_(source, amount);
    }

    @Override
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
