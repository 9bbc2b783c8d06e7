/*
 * Supplies the fixed model, texture and animation locations that GeckoLib uses to draw each
 * ListenerEntity, all under the listener namespace.
 */
package com.example.listener.client.model;

import com.example.listener.entity.ListenerEntity;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;

public class ListenerModel extends GeoModel<ListenerEntity> {
    private static final ResourceLocation MODEL = id("geo/listener.geo.json");
    private static final ResourceLocation TEXTURE = id("textures/entity/listener.png");
    private static final ResourceLocation ANIMATIONS = id("animations/listener.animation.json");

    /**
     * Builds a location in the listener namespace, and requireNonNull makes a null result throw
     * while the class is first loaded, so a bad path fails at once instead of at render time.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("listener", path));
    }

    /**
     * Each getter ignores the entity passed in and returns the same shared constant, so every
     * listener uses identical resources.
     */
    @Override
    public ResourceLocation getModelResource(ListenerEntity animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(ListenerEntity animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(ListenerEntity animatable) {
        return ANIMATIONS;
    }
}
