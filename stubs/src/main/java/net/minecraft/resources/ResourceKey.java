// Stand-in for Minecraft's ResourceKey: the id of a registry or a dimension.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
    public static <T> ResourceKey<T> create(String namespace, String path) {
        return new ResourceKey<>(new ResourceLocation(namespace, path));
    }
}
