// Stand-in for Forge's SimpleChannel: the client's packets go through real bytes to their handler on the server.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private final List<Message<?>> messages = new ArrayList<>();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void handle(FriendlyByteBuf buffer, NetworkEvent.Context context) {
            M message = decoder.apply(buffer);
            handler.accept(message, () -> context);
        }
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.add(new Message<>(index, type, encoder, decoder, handler));
    }

    public boolean isRegistered(Class<?> type) {
        return messages.stream().anyMatch(message -> message.type() == type);
    }

    /**
     * Unlike Forge, which writes the packet to the connection and returns, this stub decodes the
     * packet at once and runs its handler inside this call, with the client's integrated-server
     * player as sender.
     */
    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M message) {
        Message<M> outgoing = (Message<M>) messages.stream().filter(registered -> registered.type() == message.getClass())
                .findFirst().orElseThrow(() -> new IllegalArgumentException("Unregistered message " + message.getClass()));
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.m_130130_(outgoing.index());
        outgoing.encoder().accept(message, buffer);

        int index = buffer.m_130242_();
        Message<?> incoming = messages.stream().filter(registered -> registered.index() == index).findFirst().orElseThrow();
        NetworkEvent.Context context = new NetworkEvent.Context(Minecraft.m_91087_().getServerPlayer());
        incoming.handle(buffer, context);
        if (!context.getPacketHandled()) {
            throw new IllegalStateException("Packet " + message.getClass() + " was not handled");
        }
    }
}
