// Stand-in for Minecraft's BlockPos: a block position and its neighbours.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    public BlockPos m_7495_() {
        return m_6630_(-1);
    }

    public BlockPos m_6630_(int distance) {
        return m_7918_(0, distance, 0);
    }

    public BlockPos m_121945_(Direction direction) {
        return m_7918_(direction.m_122429_(), direction.getStepY(), direction.m_122431_());
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
    }
}
