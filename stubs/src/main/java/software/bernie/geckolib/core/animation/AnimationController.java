// Stand-in for GeckoLib's AnimationController: asks its handler which animation to run.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.object.PlayState;

public class AnimationController<T extends GeoEntity> {
    private final String name;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentAnimation;

    /**
     * animatable and transitionTicks are ignored, so switching animations never blends over ticks
     * as GeckoLib does.
     */
    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        this.name = name;
        this.handler = handler;
    }

    public String getName() {
        return name;
    }

    public RawAnimation getCurrentRawAnimation() {
        return currentAnimation;
    }

    public PlayState process(AnimationState<T> state) {
        PlayState playState = handler.handle(state);
        currentAnimation = playState == PlayState.STOP ? null : state.getAnimation();
        return playState;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoEntity> {
        PlayState handle(AnimationState<A> state);
    }
}
