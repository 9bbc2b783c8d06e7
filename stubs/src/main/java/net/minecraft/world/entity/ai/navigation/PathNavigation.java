// Stand-in for Minecraft's PathNavigation: walks straight toward its target, MOVEMENT_SPEED x speed a tick.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public void m_26573_() {
        target = null;
    }

    public boolean m_26571_() {
        return target == null;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        double dx = target.f_82479_ - mob.m_20185_();
        double dz = target.f_82481_ - mob.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        double step = mob.getAttributeValue(Attributes.f_22279_) * speed;
        if (distance <= step) {
            mob.setPos(target.f_82479_, mob.m_20186_(), target.f_82481_);
            target = null;
            return;
        }
        // Unlike Minecraft's pathfinding, the mob moves by setting its position along a straight
        // line, passing through blocks and never changing height.
        mob.setPos(mob.m_20185_() + dx / distance * step, mob.m_20186_(), mob.m_20189_() + dz / distance * step);
        mob.m_146922_((float) (Mth.m_14136_(dz, dx) * 180.0D / Math.PI) - 90.0F);
    }
}
