// Stand-in for Minecraft's EntityRenderer: draws nothing; keeps the shadow size.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected float f_114477_ = 0.5F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }
}
