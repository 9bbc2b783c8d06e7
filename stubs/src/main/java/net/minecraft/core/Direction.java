// Stand-in for Minecraft's Direction: the six block faces and their steps.
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int m_122429_() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int m_122431_() {
        return stepZ;
    }

    public Direction m_122424_() {
        return of(-stepX, -stepY, -stepZ);
    }

    // Turning clockwise seen from above: north, east, south, west.
    public Direction m_122427_() {
        return of(-stepZ, 0, stepX);
    }

    public Direction m_122428_() {
        return of(stepZ, 0, -stepX);
    }

    private static Direction of(int x, int y, int z) {
        for (Direction direction : values()) {
            if (direction.stepX == x && direction.stepY == y && direction.stepZ == z) {
                return direction;
            }
        }
        throw new IllegalStateException("Direction without a horizontal turn");
    }
}
