// Stand-in for Forge's PlayerInteractEvent: a player left-clicks a block to mine it.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final BlockPos pos;

    public PlayerInteractEvent(Player player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        private final Action action;

        /**
         * Takes no face; Forge's event carries one for getFace.
         */
        public LeftClickBlock(Player player, BlockPos pos, Action action) {
            super(player, pos);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        public enum Action {
            START,
            STOP,
            ABORT
        }
    }
}
