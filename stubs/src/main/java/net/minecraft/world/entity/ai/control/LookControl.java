// Stand-in for Minecraft's LookControl: turns the mob's head toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24950_(double x, double y, double z, float yMaxRotSpeed, float xMaxRotAngle) {
        wanted = new Vec3(x, y, z);
    }

    public void m_24946_(double x, double y, double z) {
        m_24950_(x, y, z, 10.0F, 40.0F);
    }

    public void tick() {
        if (wanted != null) {
            // Ignores rotation limits and pitch; the head snaps straight to the yaw.
            mob.m_5616_((float) (Mth.m_14136_(wanted.f_82481_ - mob.m_20189_(), wanted.f_82479_ - mob.m_20185_()) * 180.0D / Math.PI) - 90.0F);
        }
    }
}
