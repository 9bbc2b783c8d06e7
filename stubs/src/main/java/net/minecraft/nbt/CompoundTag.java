// Stand-in for Minecraft's CompoundTag: named values, nested tags and UUIDs.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public void m_128379_(String key, boolean value) {
        values.put(key, value);
    }

    public boolean m_128471_(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    public int m_128451_(String key) {
        return values.get(key) instanceof Integer value ? value : 0;
    }

    public void m_128350_(String key, float value) {
        values.put(key, value);
    }

    public float m_128457_(String key) {
        return values.get(key) instanceof Float value ? value : 0.0F;
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public double getDouble(String key) {
        return values.get(key) instanceof Double value ? value : 0.0D;
    }

    public void m_128362_(String key, UUID value) {
        values.put(key, value);
    }

    public UUID m_128342_(String key) {
        if (!(values.get(key) instanceof UUID value)) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        return value;
    }

    public boolean m_128403_(String key) {
        return values.get(key) instanceof UUID;
    }

    public void put(String key, CompoundTag tag) {
        values.put(key, tag.copy());
    }

    /**
     * Returns a copy, so edits are lost unless put back; Minecraft returns the stored tag itself,
     * and its put stores a tag without copying it.
     */
    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag.copy() : new CompoundTag();
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof CompoundTag tag ? tag.copy() : value));
        return copy;
    }
}
