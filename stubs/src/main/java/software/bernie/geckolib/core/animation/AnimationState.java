// Stand-in for GeckoLib's AnimationState: what a controller's handler sees and sets.
package software.bernie.geckolib.core.animation;

import software.bernie.geckolib.core.object.PlayState;

public class AnimationState<T> {
    private final T animatable;
    private final boolean moving;
    private RawAnimation animation;

    public AnimationState(T animatable, boolean moving) {
        this.animatable = animatable;
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }

    public RawAnimation getAnimation() {
        return animation;
    }

    public PlayState setAndContinue(RawAnimation animation) {
        this.animation = animation;
        return PlayState.CONTINUE;
    }
}
