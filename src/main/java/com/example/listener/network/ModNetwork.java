/*
 * Owns the mod's single SimpleChannel and registers its packets during common setup. The channel
 * accepts a peer only when it reports exactly protocol version 1, on both the client and the
 * server side. The setup handler defers registration through enqueueWork, and a flag stops it from
 * running twice.
 */
package com.example.listener.network;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "listener", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";

    /**
     * Both predicates compare with equals, so a peer reporting any other version string, or null,
     * is refused.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        Objects.requireNonNull(ResourceLocation.m_214293_("listener", "main")),
        () -> PROTOCOL_VERSION,
        version -> PROTOCOL_VERSION.equals(version),
        version -> PROTOCOL_VERSION.equals(version)
    );

    /**
     * Holds the next free message id; ids follow registration order, so both sides must register
     * the same packets in the same order to agree.
     */
    private static int packetId;
    private static boolean registered;

    private ModNetwork() {
    }

    @SubscribeEvent
    public static void onCommonSetup(FMLCommonSetupEvent event) {
        event.enqueueWork(ModNetwork::registerPackets);
    }

    private static void registerPackets() {
        // Stops a second setup pass from registering QtePressPacket again under a new id.
        if (registered) {
            return;
        }
        registered = true;

        // As the first registration, QtePressPacket gets id 0.
        CHANNEL.registerMessage(
            packetId++,
            QtePressPacket.class,
            QtePressPacket::encode,
            QtePressPacket::decode,
            QtePressPacket::handle
        );
    }
}
