/*
 * Checks what mod loading registers: the entity type under listener:listener with its health and
 * two attribute values, and fourteen sound events, each backed by a sound file named in
 * sounds.json. It also checks the listener:main channel with QtePressPacket, the command, and a
 * renderer that is created on the client but not on a dedicated server.
 */
package com.example.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.listener.client.renderer.ListenerRenderer;
import com.example.listener.entity.ListenerEntity;
import com.example.listener.network.ModNetwork;
import com.example.listener.network.QtePressPacket;
import com.example.listener.registry.ModEntities;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class LoadingTest extends ModTest {
    @Test
    void loadingRegistersTheListenerItsSoundsChannelCommandAndRenderer() {
        // The registered type must be the very object ModEntities holds.
        assertSame(ModEntities.LISTENER.get(), ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("listener", "listener")));
        ListenerEntity listener = listenerAt(0, 64, 0);
        assertEquals(60.0F, listener.m_21223_());
        assertEquals(0.3D, listener.getAttributeValue(Attributes.f_22279_));
        assertEquals(48.0D, listener.getAttributeValue(Attributes.f_22277_));

        // Only ids in the listener namespace are counted.
        assertEquals(14, ForgeRegistries.SOUND_EVENTS.getEntries().keySet().stream()
                .filter(id -> id.getNamespace().equals("listener")).count());

        assertSame(ModNetwork.CHANNEL, NetworkRegistry.findChannel(new ResourceLocation("listener", "main")));
        assertTrue(ModNetwork.CHANNEL.isRegistered(QtePressPacket.class));

        // The command answers a freshly joined player, so its registration reached the server.
        assertEquals("Listener spawn rate: normal.", run(join(0, 64, 0), "listener spawnrate status"));
        assertTrue(EntityRenderers.create(ModEntities.LISTENER.get()) instanceof ListenerRenderer);
    }

    @Test
    void everySoundEventHasItsSoundFile() throws Exception {
        JsonObject sounds;
        // Reads sounds.json from the test classpath as UTF-8.
        try (Reader reader = new InputStreamReader(getClass().getResourceAsStream("/assets/listener/sounds.json"), StandardCharsets.UTF_8)) {
            sounds = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Loops over every registered sound event, so each one needs an entry in sounds.json.
        for (ResourceLocation id : ForgeRegistries.SOUND_EVENTS.getEntries().keySet()) {
            for (JsonElement file : sounds.getAsJsonObject(id.getPath()).getAsJsonArray("sounds")) {
                // For example, listener:a/b becomes /assets/listener/sounds/a/b.ogg, looked up on
                // the classpath.
                String path = file.getAsString().replace("listener:", "/assets/listener/sounds/") + ".ogg";
                assertNotNull(getClass().getResource(path), path);
            }
        }
    }

    @Test
    void aDedicatedServerLoadsNoClientRenderer() throws Exception {
        // Loads again for a dedicated server after ModTest's client load, and then no renderer is
        // created.
        ModLoader.load(Dist.DEDICATED_SERVER);
        assertNull(EntityRenderers.create(ModEntities.LISTENER.get()));
    }
}
