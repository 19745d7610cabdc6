/* Stand-in for Mine Mine no Mi's AbilityCore: the registered kind of an ability, with its id, name, description lines,
 * the component keys and the damage defaults (source types, element, Haki nature) of its hits, and the factory of its
 * instances. Example: new AbilityCore<>(id, "Iron Fist", Ability::new).setSourceTypes(SourceType.FIST)
 * .setSourceHakiNature(SourceHakiNature.HARDENING).addComponents(ModAbilityComponents.DAMAGE.get()). */
package xyz.pixelatedw.mineminenomi.api.abilities;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import xyz.pixelatedw.mineminenomi.api.abilities.components.AbilityComponentKey;
import xyz.pixelatedw.mineminenomi.api.damagesources.IDamageSourceHandler;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceElement;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceHakiNature;
import xyz.pixelatedw.mineminenomi.api.damagesources.SourceType;

public class AbilityCore<A extends IAbility> {
    private final ResourceLocation id;
    private final String name;
    private final Function<AbilityCore<A>, A> factory;
    private final List<AbilityDescriptionLine> description = new ArrayList<>();
    private final List<AbilityComponentKey<?>> components = new ArrayList<>();
    private SourceType[] sourceTypes = {};
    private SourceElement element = SourceElement.NONE;
    private SourceHakiNature hakiNature = SourceHakiNature.UNKNOWN;

    public AbilityCore(ResourceLocation id, String name, Function<AbilityCore<A>, A> factory) {
        this.id = id; this.name = name; this.factory = factory;
    }

    public ResourceLocation getId() { return id; }

    public Component getLocalizedName() { return Component.m_237113_(name); }

    /** The description lines, in order; callers may add lines. */
    public List<AbilityDescriptionLine> getDescription() { return description; }

    /** The description as viewer sees it. */
    public List<Component> describe(LivingEntity viewer) {
        List<Component> out = new ArrayList<>();
        for (AbilityDescriptionLine line : List.copyOf(description)) out.add(line.get(viewer, this));
        return out;
    }

    public AbilityCore<A> addComponents(AbilityComponentKey<?>... keys) { components.addAll(List.of(keys)); return this; }

    public List<AbilityComponentKey<?>> getComponents() { return components; }

    public AbilityCore<A> setSourceTypes(SourceType... types) { sourceTypes = types.clone(); return this; }

    public SourceType[] getSourceTypes() { return sourceTypes.clone(); }

    public AbilityCore<A> setSourceElement(SourceElement element) { this.element = element; return this; }

    public SourceElement getSourceElement() { return element; }

    public AbilityCore<A> setSourceHakiNature(SourceHakiNature nature) { hakiNature = nature; return this; }

    public SourceHakiNature getSourceHakiNature() { return hakiNature; }

    /** The damage value of this core's hits, from its defaults. */
    public IDamageSourceHandler.NuDamageValue getDamageValue() {
        return new IDamageSourceHandler.NuDamageValue(this, element, hakiNature, sourceTypes);
    }

    /** A new instance of this ability. */
    public A createAbility() { return factory.apply(this); }

    @Override public String toString() { return id.toString(); }
}
