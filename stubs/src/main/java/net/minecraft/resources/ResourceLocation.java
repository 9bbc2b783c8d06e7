// Stand-in for Minecraft's ResourceLocation: a namespaced id.
package net.minecraft.resources;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+")) {
            // Minecraft throws ResourceLocationException here, not IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9/._-] character in location " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation m_214293_(String namespace, String path) {
        try {
            return new ResourceLocation(namespace, path);
        } catch (IllegalArgumentException invalid) {
            return null;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && location.namespace.equals(namespace) && location.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
