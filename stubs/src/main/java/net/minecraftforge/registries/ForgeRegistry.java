// Stand-in for Forge's registry: values by id, filled during RegisterEvent.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> {
    private final ResourceKey<ForgeRegistry<V>> key;
    private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();

    public ForgeRegistry(ResourceKey<ForgeRegistry<V>> key) {
        this.key = key;
    }

    public ResourceKey<ForgeRegistry<V>> getRegistryKey() {
        return key;
    }

    public void register(ResourceLocation name, V value) {
        if (entries.putIfAbsent(name, value) != null) {
            throw new IllegalStateException("Duplicate registration " + name);
        }
    }

    public V getValue(ResourceLocation name) {
        return entries.get(name);
    }

    public Map<ResourceLocation, V> getEntries() {
        return Map.copyOf(entries);
    }

    public void clear() {
        entries.clear();
    }
}
