// Stand-in for Minecraft's BlockState: a block kind with or without collision, a fluid, and a tag.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final String name;
    private final boolean collision;
    private final FluidState fluid;
    private final TagKey<Block> tag;

    public BlockState(String name, boolean collision, FluidState fluid, TagKey<Block> tag) {
        this.name = name;
        this.collision = collision;
        this.fluid = fluid;
        this.tag = tag;
    }

    public boolean m_60795_() {
        // Any state without collision or fluid counts as air here, while Minecraft calls only the
        // air blocks air.
        return !collision && fluid.m_76178_();
    }

    public boolean m_204336_(TagKey<Block> tag) {
        return tag.equals(this.tag);
    }

    public VoxelShape m_60812_(Level level, BlockPos pos) {
        return collision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    // Leaves collide but give no support on top.
    public boolean m_60783_(Level level, BlockPos pos, Direction face) {
        return collision && !m_204336_(BlockTags.f_13035_);
    }

    public FluidState getFluidState() {
        return fluid;
    }

    @Override
    public String toString() {
        return name;
    }
}
