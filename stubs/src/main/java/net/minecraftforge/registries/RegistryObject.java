// Stand-in for Forge's RegistryObject: looks up what was really registered under its id.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ForgeRegistry<?> registry;

    private RegistryObject(ResourceLocation name, ForgeRegistry<?> registry) {
        this.name = name;
        this.registry = registry;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name, ForgeRegistry<T> registry) {
        return new RegistryObject<>(name, registry);
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Object value = registry.getValue(name);
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return (T) value;
    }
}
