/*
 * Sets up the mod at load: the constructor gives the mod event bus to ModEntities.register and
 * subscribes registerAttributes, which answers Forge's attribute-creation event with the attribute
 * set built by ListenerEntity.createAttributes for the LISTENER entity type.
 */
package com.example.listener;

import com.example.listener.entity.ListenerEntity;
import com.example.listener.registry.ModEntities;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(ListenerMod.MODID)
public final class ListenerMod {
    public static final String MODID = "listener";

    public ListenerMod(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        ModEntities.register(modEventBus);
        modEventBus.addListener(this::registerAttributes);
    }

    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.LISTENER.get(), ListenerEntity.createAttributes().m_22265_());
    }
}
