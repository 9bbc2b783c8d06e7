// The host's part: loads the Listener mod through the stand-in loader on the client side and plays one
// encounter in a small dark cave, printing what happens. Run it as the README says.
import com.example.listener.entity.ListenerEntity;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;

public class ListenerExample {
    /**
     * GLFW's key code for the space bar and its press action, posted below as a raw key event so
     * the mod's input handling sees SPACE pressed.
     */
    private static final int GLFW_KEY_SPACE = 32;
    private static final int GLFW_PRESS = 1;

    private static MinecraftServer server;

    public static void main(String[] args) throws Exception {
        // Mods load before the server is built because its constructor posts
        // RegisterCommandsEvent; a command listener added later would miss it, and the listener
        // commands below would come back unknown.
        ModLoader.load(Dist.CLIENT);
        server = new MinecraftServer();
        ServerLevel level = server.overworld();

        // A dark cave at y 20: stone floor and roof, and a stone ring around the player that hides the cave beyond.
        for (int x = -50; x <= 50; x++) {
            for (int z = -50; z <= 50; z++) {
                level.setBlock(new BlockPos(x, 19, z), Block.STONE);
                level.setBlock(new BlockPos(x, 23, z), Block.STONE);
                // The body runs only where the Chebyshev distance is 4, so (4, 2) or (-3, -4) get
                // a wall but (3, 3) does not. This leaves a ring nine blocks across with a 7 by 7
                // room inside.
                for (int y = 20; y <= 22 && Math.max(Math.abs(x), Math.abs(z)) == 4; y++) {
                    level.setBlock(new BlockPos(x, y, z), Block.STONE);
                }
            }
        }
        // Operator status gives the player permission level 4, so any command requirement of level
        // 4 or less passes.
        ServerPlayer player = server.join(0.5, 20, 0.5, true);
        // connect builds the client level and local player from this player; it must come before
        // the first tick(), which calls follow on the local player.
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.connect(player);
        System.out.println("A player stands in a dark cave at " + player.m_20182_());

        command(player, "listener spawnrate 1");
        command(player, "listener spawnnow");

        int ticks = 0;
        List<ListenerEntity> found = List.of();
        // ticks++ is a post-increment, so at most 2000 ticks run here; the search box around the
        // origin covers the whole 101 by 101 cave floor and heights 19 to 23.
        while (found.isEmpty() && ticks++ < 2000) {
            tick();
            found = level.m_45976_(ListenerEntity.class, new AABB(-60, 0, -60, 60, 40, 60));
        }
        if (found.isEmpty()) {
            System.out.println("No listener came.");
            return;
        }
        ListenerEntity listener = found.get(0);
        System.out.printf("Tick %d: a listener spawned at %s, %.1f blocks away, in light %d%n", ticks,
                listener.m_20182_(), Math.sqrt(listener.m_20280_(player)), level.m_46803_(listener.m_20183_()));

        System.out.println("The player sprints toward it.");
        player.m_6858_(true);
        boolean chaseSeen = false;
        // The 4000 cap counts from the ticks already spent waiting for the spawn, so it bounds the
        // whole run so far, not this loop alone.
        while (!listener.isGrabbing() && ticks++ < 4000) {
            double dx = listener.m_20185_() - player.m_20185_();
            double dz = listener.m_20189_() - player.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Each tick the player steps 0.28 blocks along the unit vector toward the listener and
            // stops within 4 blocks. With the listener 10 blocks due east, dx / distance = 1, so x
            // grows by 0.28. setPos only writes coordinates, so the stone ring never blocks this
            // walk.
            if (distance > 4.0) {
                player.setPos(player.m_20185_() + dx / distance * 0.28, 20, player.m_20189_() + dz / distance * 0.28);
            }
            tick();
            if (listener.isChasing() && !chaseSeen) {
                chaseSeen = true;
                System.out.printf("Tick %d: it heard the footsteps, screeches and chases (%.1f blocks away)%n", ticks,
                        Math.sqrt(listener.m_20280_(player)));
            }
        }
        System.out.printf("Tick %d: the listener grabs the player (health %.0f)%n", ticks, player.m_21223_());

        while (!listener.isQteActiveFor(player)) {
            tick();
            ticks++;
        }
        // A HUD image the size of the window is painted by posting the render event the mod
        // listens to, then written out as a PNG.
        GuiGraphics hud = new GuiGraphics(minecraft.m_91268_().m_85445_(), minecraft.m_91268_().m_85446_());
        MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(hud));
        Path image = Path.of("target", "listener-hud.png");
        hud.save(image);
        System.out.println("Tick " + ticks + ": it bites; the HUD asks for SPACE (saved to " + image + ")");

        // At most ten presses, ending early once the listener lets go; each press is ticked so the
        // mod handles it before the progress is read.
        for (int press = 1; press <= 10 && listener.isGrabbing(); press++) {
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW_KEY_SPACE, GLFW_PRESS));
            tick();
            ticks++;
            System.out.println("  SPACE " + press + ": " + (listener.isGrabbing()
                    ? "progress " + listener.getQtePresses() + "/" + listener.getRequiredQtePresses() : "released"));
        }
        System.out.printf("Tick %d: %s; the listener is %s; the player has %.0f health%n", ticks,
                listener.isHoldingPlayer(player) ? "the player is still held" : "the player breaks free",
                listener.isStunned() ? "stunned" : "not stunned", player.m_21223_());
        server.stop();
    }

    /**
     * Runs as the player's own source, so replies and syntax errors both land in player.messages;
     * printing the last entry needs at least one message there.
     */
    private static void command(ServerPlayer player, String command) {
        server.runCommand(command, player.createCommandSourceStack());
        System.out.println("/" + command + " -> " + player.messages.get(player.messages.size() - 1));
    }

    /**
     * Server first, then client, so the client copies the server player's position from the tick
     * that just ran.
     */
    private static void tick() {
        server.tick();
        Minecraft.m_91087_().tick();
    }
}
