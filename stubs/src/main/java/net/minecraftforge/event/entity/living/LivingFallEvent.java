// Stand-in for Forge's LivingFallEvent: a living entity lands after a fall.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingFallEvent extends LivingEvent {
    private final float distance;

    /**
     * damageMultiplier is ignored; Forge keeps it, with setters.
     */
    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
    }

    public float getDistance() {
        return distance;
    }
}
