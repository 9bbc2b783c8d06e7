// Stand-in for Forge's NetworkEvent.Context: who sent a packet, and the server thread to run its work on.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        public ServerPlayer getSender() {
            return sender;
        }

        public void enqueueWork(Runnable work) {
            sender.m_20194_().execute(work);
        }

        public boolean getPacketHandled() {
            return packetHandled;
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
