// Stand-in for Minecraft's Mth: the maths helpers that the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    /**
     * Exact Math.atan2; Minecraft uses a faster table-based approximation.
     */
    public static double m_14136_(double y, double x) {
        return Math.atan2(y, x);
    }

    public static float m_14177_(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    public static int m_14045_(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }
}
