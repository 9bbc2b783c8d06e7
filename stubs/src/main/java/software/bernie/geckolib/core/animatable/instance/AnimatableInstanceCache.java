// Stand-in for GeckoLib's AnimatableInstanceCache: builds an instance's controllers on first use.
package software.bernie.geckolib.core.animatable.instance;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animation.AnimatableManager;

public class AnimatableInstanceCache {
    private final GeoEntity animatable;
    private final Map<Long, AnimatableManager<?>> managers = new HashMap<>();

    public AnimatableInstanceCache(GeoEntity animatable) {
        this.animatable = animatable;
    }

    @SuppressWarnings("unchecked")
    public <T extends GeoEntity> AnimatableManager<T> getManagerForId(long uniqueId) {
        return (AnimatableManager<T>) managers.computeIfAbsent(uniqueId, id -> new AnimatableManager<>(animatable));
    }
}
