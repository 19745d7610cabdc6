/* Stand-in for Minecraft's CompoundTag: named values that come back as they were put. */
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void m_128405_(String k, int v) { values.put(k, v); }
    public void m_128356_(String k, long v) { values.put(k, v); }
    public void m_128347_(String k, double v) { values.put(k, v); }
    public void m_128379_(String k, boolean v) { values.put(k, v); }
    public void m_128359_(String k, String v) { values.put(k, v); }
    public void m_128362_(String k, UUID v) { values.put(k, v); }
    /**
     * Returns the tag just stored; Minecraft's put returns the tag it replaced, or null.
     */
    public Tag m_128365_(String k, Tag v) { values.put(k, v); return v; }
    public void m_128473_(String k) { values.remove(k); }
    public boolean m_128441_(String k) { return values.containsKey(k); }
    public boolean m_128403_(String k) { return values.get(k) instanceof UUID; }
    public UUID m_128342_(String k) { return (UUID) values.get(k); }
    public int m_128451_(String k) { return values.get(k) instanceof Number n ? n.intValue() : 0; }
    public long m_128454_(String k) { return values.get(k) instanceof Number n ? n.longValue() : 0; }
    public double m_128459_(String k) { return values.get(k) instanceof Number n ? n.doubleValue() : 0; }
    public boolean m_128471_(String k) { return values.get(k) instanceof Boolean b && b; }
    public String m_128461_(String k) { return values.get(k) instanceof String s ? s : ""; }

    /** The list under k when its elements have the given type id (10 = compound), else an empty list. */
    public ListTag m_128437_(String k, int type) {
        // Only type 10 is tested, and only against the first element; Minecraft's getList compares
        // the list's single element type with whatever type id is given.
        if (values.get(k) instanceof ListTag l && (l.isEmpty() || type != 10 || l.get(0) instanceof CompoundTag)) return l;
        return new ListTag();
    }

    // Used by the stand-ins and the host only.
    public void put(String k, Object v) { values.put(k, v); }
    public Object get(String k) { return values.get(k); }
    public Set<String> keys() { return values.keySet(); }
    public float getFloat(String k) { return values.get(k) instanceof Number n ? n.floatValue() : 0; }
    public CompoundTag getCompound(String k) { return values.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }

    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        values.forEach((k, v) -> c.values.put(k, v instanceof CompoundTag t ? t.copy() : v instanceof ListTag l ? l.copy() : v));
        return c;
    }

    @Override public String toString() { return values.toString(); }
}
