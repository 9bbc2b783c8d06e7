// Stand-in for Forge's NetworkRegistry: channels by name.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        if (!clientAcceptedVersions.test(networkProtocolVersion.get()) || !serverAcceptedVersions.test(networkProtocolVersion.get())) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version");
        }
        SimpleChannel channel = new SimpleChannel();
        if (CHANNELS.putIfAbsent(name, channel) != null) {
            throw new IllegalStateException("Network channel " + name + " already registered");
        }
        return channel;
    }

    public static SimpleChannel findChannel(ResourceLocation name) {
        return CHANNELS.get(name);
    }
}
