// Stand-in for Minecraft's EntityRenderers: the renderer of each entity type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityRenderer<T> create(EntityType<T> type) {
        EntityRendererProvider<T> provider = (EntityRendererProvider<T>) PROVIDERS.get(type);
        // Each renderer gets a fresh empty Context, where Minecraft shares one holding the game's
        // managers.
        return provider == null ? null : provider.create(new EntityRendererProvider.Context());
    }

    public static void clear() {
        PROVIDERS.clear();
    }
}
