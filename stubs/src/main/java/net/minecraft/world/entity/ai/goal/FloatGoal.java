// Stand-in for Minecraft's FloatGoal: a mob in water rises.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        m_7021_(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean m_8036_() {
        return !mob.m_9236_().m_6425_(mob.m_20183_()).m_76178_();
    }

    @Override
    public void m_8037_() {
        // Lifts the mob 0.04 a tick; Minecraft makes it jump instead.
        mob.setPos(mob.m_20185_(), mob.m_20186_() + 0.04D, mob.m_20189_());
    }
}
