// Stand-in for Minecraft's client: one integrated player who follows its server player, options, window, font and sounds.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    private final Window window = new Window();
    private SoundManager soundManager = new SoundManager();
    private ServerPlayer serverPlayer;

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public void connect(ServerPlayer player) {
        serverPlayer = player;
        soundManager = new SoundManager();
        f_91066_.f_92062_ = false;
        f_91073_ = new ClientLevel((ServerLevel) player.m_9236_());
        f_91074_ = new LocalPlayer(f_91073_, player.m_19879_());
        f_91074_.follow(player);
    }

    public ServerPlayer getServerPlayer() {
        return serverPlayer;
    }

    /**
     * Only mirrors the server player and posts the two client tick events; Minecraft's own tick
     * runs the client level, screens and key bindings between them.
     */
    public void tick() {
        f_91074_.follow(serverPlayer);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public Window m_91268_() {
        return window;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }
}
