/*
 * Carries a quick-time press from a client to the server, naming the listener by its entity id.
 * encode and decode move that single int through the buffer. handle runs on the receiving side,
 * finds the entity in the sender's level and forwards the press, with the sending player, to
 * ListenerEntity.handleQtePress.
 */
package com.example.listener.network;

import com.example.listener.entity.ListenerEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public final class QtePressPacket {
    private final int listenerEntityId;

    public QtePressPacket(int listenerEntityId) {
        this.listenerEntityId = listenerEntityId;
    }

    public static void encode(QtePressPacket packet, FriendlyByteBuf buffer) {
        // decode must read the id in the same form this writes, or the receiver gets the wrong id.
        buffer.m_130130_(packet.listenerEntityId);
    }

    public static QtePressPacket decode(FriendlyByteBuf buffer) {
        return new QtePressPacket(buffer.m_130242_());
    }

    public static void handle(QtePressPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The lookup and the entity call are queued onto the main thread instead of running on the
        // network thread.
        context.enqueueWork(() -> {
            ServerPlayer sender = context.getSender();
            // There is no sender when the packet arrives on a client, so it is dropped there.
            if (sender == null) {
                return;
            }

            Entity entity = sender.m_9236_().m_6815_(packet.listenerEntityId);
            // An id that is unknown, or that belongs to another entity type, is dropped silently.
            if (entity instanceof ListenerEntity listener) {
                listener.handleQtePress(sender);
            }
        });
        // Marks the packet handled at once, before the queued work has run.
        context.setPacketHandled(true);
    }
}
