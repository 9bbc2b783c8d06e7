// Stand-in for Minecraft's Block: the kinds of block, as block states.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/**
 * Holds states directly; Minecraft keeps such constants in Blocks, typed Block.
 */
public final class Block {
    public static final BlockState AIR = new BlockState("air", false, FluidState.EMPTY, null);
    public static final BlockState STONE = new BlockState("stone", true, FluidState.EMPTY, null);
    public static final BlockState OAK_LOG = new BlockState("oak_log", true, FluidState.EMPTY, BlockTags.f_13106_);
    public static final BlockState OAK_LEAVES = new BlockState("oak_leaves", true, FluidState.EMPTY, BlockTags.f_13035_);
    public static final BlockState WATER = new BlockState("water", false, FluidState.WATER, null);

    private Block() {
    }
}
