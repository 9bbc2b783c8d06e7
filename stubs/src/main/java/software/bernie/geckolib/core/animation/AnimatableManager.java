// Stand-in for GeckoLib's AnimatableManager: the controllers that registerControllers adds.
package software.bernie.geckolib.core.animation;

import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoEntity;

public class AnimatableManager<T extends GeoEntity> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    public AnimatableManager(GeoEntity animatable) {
        animatable.registerControllers(new ControllerRegistrar(this));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return controllers;
    }

    public static final class ControllerRegistrar {
        private final AnimatableManager<?> manager;

        private ControllerRegistrar(AnimatableManager<?> manager) {
            this.manager = manager;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            for (AnimationController<?> controller : controllers) {
                ((Map) manager.controllers).put(controller.getName(), controller);
            }
            return this;
        }
    }
}
