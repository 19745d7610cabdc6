/* Stand-in for Mine Mine no Mi's fighting style entries: a registry entry with a display name; WyRegistry.FIGHTING_STYLES
 * holds them by id. */
package xyz.pixelatedw.mineminenomi.api;

public class FightingStyle {
    private final String name;

    public FightingStyle(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
