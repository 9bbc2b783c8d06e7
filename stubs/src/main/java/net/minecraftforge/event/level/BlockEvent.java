// Stand-in for Forge's BlockEvent: a block broken or placed.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    public BlockEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class BreakEvent extends BlockEvent {
        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) {
            // State and player are dropped and cannot be read back, unlike Forge's event, which
            // exposes both and an experience amount.
            super(level, pos);
        }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(Entity entity, Level level, BlockPos pos, BlockState placed) {
            super(level, pos);
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }
    }
}
