/* Stand-in for Mine Mine no Mi's ability use events: Pre is posted on the game bus before a use, and cancelling it stops
 * the use. */
package xyz.pixelatedw.mineminenomi.api.events.ability;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

import xyz.pixelatedw.mineminenomi.api.abilities.IAbility;

public class AbilityUseEvent extends Event {
    private final LivingEntity entity;
    private final IAbility ability;

    public AbilityUseEvent(LivingEntity entity, IAbility ability) { this.entity = entity; this.ability = ability; }

    public LivingEntity getEntity() { return entity; }

    public IAbility getAbility() { return ability; }

    public static class Pre extends AbilityUseEvent {
        public Pre(LivingEntity entity, IAbility ability) { super(entity, ability); }
    }
}
