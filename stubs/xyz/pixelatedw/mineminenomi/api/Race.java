/* Stand-in for Mine Mine no Mi's race entries: a registry entry with a display name; WyRegistry.RACES holds them by id. */
package xyz.pixelatedw.mineminenomi.api;

public class Race {
    private final String name;

    public Race(String name) { this.name = name; }

    public String getName() { return name; }

    @Override public String toString() { return name; }
}
