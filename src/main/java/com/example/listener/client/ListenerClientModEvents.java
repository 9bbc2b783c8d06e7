/*
 * Client-only MOD-bus subscriber that, when Forge asks for entity renderers, ties the mod's
 * listener entity type to ListenerRenderer so the client can draw it; the private constructor
 * keeps this holder class from being instantiated.
 */
package com.example.listener.client;

import com.example.listener.ListenerMod;
import com.example.listener.client.renderer.ListenerRenderer;
import com.example.listener.registry.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = ListenerMod.MODID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ListenerClientModEvents {
    private ListenerClientModEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.LISTENER.get(), ListenerRenderer::new);
    }
}
