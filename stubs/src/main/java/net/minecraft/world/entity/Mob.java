// Stand-in for Minecraft's Mob: goals, navigation and look control run in aiStep on the server.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    protected final GoalSelector f_21345_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private final LookControl lookControl = new LookControl(this);
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        if (!level.f_46443_) {
            m_8099_();
        }
    }

    protected void m_8099_() {
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        if (!m_9236_().f_46443_) {
            f_21345_.tick();
            navigation.tick();
            lookControl.tick();
        }
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public LookControl m_21563_() {
        return lookControl;
    }

    public void m_6710_(LivingEntity target) {
        this.target = target;
    }

    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData spawnData, CompoundTag tag) {
        // Returns the spawn data untouched, while Minecraft's version also adds a random
        // follow-range bonus and may make the mob left-handed.
        return spawnData;
    }
}
