// Stand-in for Minecraft's Vec3: a point or motion in the world.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0.0D, 0.0D, 0.0D);

    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public static Vec3 m_82512_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D);
    }

    public static Vec3 m_82539_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D);
    }

    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(f_82479_ + x, f_82480_ + y, f_82481_ + z);
    }

    public double m_82557_(Vec3 other) {
        double dx = other.f_82479_ - f_82479_;
        double dy = other.f_82480_ - f_82480_;
        double dz = other.f_82481_ - f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    @Override
    public String toString() {
        // Rounds each coordinate to two decimals, unlike Minecraft's Vec3, which prints the full
        // double values.
        return String.format("(%.2f, %.2f, %.2f)", f_82479_, f_82480_, f_82481_);
    }
}
