/*
 * Draws ListenerEntity through GeckoLib's entity renderer, giving each renderer its own new
 * ListenerModel.
 */
package com.example.listener.client.renderer;

import com.example.listener.client.model.ListenerModel;
import com.example.listener.entity.ListenerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class ListenerRenderer extends GeoEntityRenderer<ListenerEntity> {
    public ListenerRenderer(EntityRendererProvider.Context context) {
        super(context, new ListenerModel());
        // This runs after super(...), so zero replaces any value the parent constructor gave this
        // inherited field.
        this.f_114477_ = 0.0F;
    }
}
