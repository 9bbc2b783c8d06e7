/*
 * Collects the mod's entity types in a deferred register under the "listener" namespace, which
 * creates nothing until register hands it to the mod event bus. The LISTENER entry's supplier
 * builds the type lazily from ListenerEntity::new in the MONSTER category.
 */
package com.example.listener.registry;

import com.example.listener.entity.ListenerEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "listener");

    /**
     * The supplier runs only when the registry event fires, so LISTENER.get() has no value before
     * then.
     */
    public static final RegistryObject<EntityType<ListenerEntity>> LISTENER = ENTITY_TYPES.register("listener", () ->
            EntityType.Builder.m_20704_(ListenerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.90F, 2.5F)
                    .m_20702_(10)
                    .m_20712_("listener:listener")
    );

    private ModEntities() {
    }

    /**
     * Must be called during mod construction, before the registry events fire.
     */
    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
