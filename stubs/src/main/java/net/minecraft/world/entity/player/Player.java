// Stand-in for Minecraft's Player: the game-mode state that a run sets.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public boolean creative;
    public boolean spectator;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    @Override
    protected float getEyeHeight() {
        // Fixed here; Minecraft lowers it for crouching, swimming or sleeping.
        return 1.62F;
    }

    public boolean m_7500_() {
        return creative;
    }

    @Override
    public boolean m_5833_() {
        return spectator;
    }
}
