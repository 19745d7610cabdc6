/* Stand-in for Mine Mine no Mi's damage source handler: the damage values a source carries (each an amount with the
 * ability, element, Haki nature and types it stands for), its piercing (per ability and global) and its flags. Every
 * damage source has one handler, made on first use; it is initialized once a value was added. */
package xyz.pixelatedw.mineminenomi.api.damagesources;

import java.util.List;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;

import xyz.pixelatedw.mineminenomi.api.abilities.AbilityCore;

public interface IDamageSourceHandler {
    static IDamageSourceHandler getHandler(DamageSource source) { return DamageSourceHandler.of(source); }

    boolean isInitialized();

    void addDamage(float amount, NuDamageValue value);

    /** The values added, in order, each with its amount. */
    List<Map.Entry<NuDamageValue, Float>> getDamageValues();

    /** The sum of the amounts added. */
    float getTotalDamage();

    boolean hasType(SourceType type);

    void addAbilityPiercing(float piercing, AbilityCore<?> core);

    float getAbilityPiercing(AbilityCore<?> core);

    void addGlobalPiercing(float piercing);

    float getGlobalPiercing();

    void bypassLogia();

    boolean isBypassingLogia();

    void setUnavoidable();

    boolean isUnavoidable();

    /** One damage value: the ability it belongs to (or null), its element, Haki nature and types. */
    final class NuDamageValue {
        private final AbilityCore<?> ability;
        private final SourceElement element;
        private final SourceHakiNature hakiNature;
        private final SourceType[] types;

        public NuDamageValue(AbilityCore<?> ability, SourceElement element, SourceHakiNature hakiNature, SourceType... types) {
            this.ability = ability; this.element = element; this.hakiNature = hakiNature; this.types = types.clone();
        }

        public AbilityCore<?> ability() { return ability; }

        public SourceElement element() { return element; }

        public SourceHakiNature hakiNature() { return hakiNature; }

        public SourceType[] types() { return types.clone(); }

        public boolean hasType(SourceType type) {
            for (SourceType t : types) if (t == type) return true;
            return false;
        }
    }
}
