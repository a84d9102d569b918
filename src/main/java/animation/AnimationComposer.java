/*
 * Builds and starts a view animation in one fluent chain: builder(type) makes a Builder holding a
 * new effect for that type with a 1000 ms duration and no delay, and duration() may replace the
 * duration. target(view) then copies the Builder's fields into a new composer and plays it at
 * once. play() binds the effect to the view before it sets timing, attaches listeners and starts
 * the effect. Player pairs the started effect with its view.
 */
package animation;

import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import android.animation.Animator.AnimatorListener;

public class AnimationComposer {

    public long duration;
    public View target;
    public long delay;
    public Interpolator interpolator;
    public BaseEffect animator;

    public List<AnimatorListener> listeners;

    public static final class Player {

        public BaseEffect animator;
        public View target;

        public Player(BaseEffect animator, View target) {
            this.target = target;
            this.animator = animator;
        }
    }

    public AnimationComposer(Builder builder) {
        this.animator = Builder.getAnimator(builder);
        this.duration = Builder.getDuration(builder);
        this.delay = Builder.getDelay(builder);
        this.interpolator = Builder.getInterpolator(builder);
        this.listeners = Builder.getListeners(builder);
        this.target = Builder.getTarget(builder);
    }

    public static Builder builder(AnimationType type) {
        return new Builder(type);
    }

    /**
     * setTarget comes first because it resets the view and adds the effect's animators to its
     * AnimatorSet. The duration set here reaches that set only when the effect starts. Listeners
     * go on the same set, so playing one composer twice would attach each listener again.
     */
    public final BaseEffect play() {
        animator.setTarget(this.target);
        animator.setDuration(duration).setInterpolator(
                interpolator).setStartDelay(delay);
        if (listeners.size() > 0) {
            for (AnimatorListener listener : listeners) {
                animator.addListener(listener);
            }
        }
        animator.play();
        return animator;
    }

    public static BaseEffect playComposer(AnimationComposer composer) {
        return composer.play();
    }

    public static final class Builder {

        public BaseEffect animator;
        public long duration;
        public long delay;
        public View target;
        public Interpolator interpolator;

        public List<AnimatorListener> listeners = new ArrayList<>();

        public Builder(AnimationType type) {
            this.duration = 1000;
            this.delay = 0;
            this.animator = type.newEffect();
        }

        public static View getTarget(Builder builder) {
            return builder.target;
        }

        public static BaseEffect getAnimator(Builder builder) {
            return builder.animator;
        }

        public static long getDuration(Builder builder) {
            return builder.duration;
        }

        public static long getDelay(Builder builder) {
            return builder.delay;
        }

        public static Interpolator getInterpolator(Builder builder) {
            return builder.interpolator;
        }

        public static List getListeners(Builder builder) {
            return builder.listeners;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Returns a Player rather than the Builder, so this call ends the chain. The animation has
         * already started by the time it returns, so duration must be set before this call.
         */
        public Player target(View target) {
            this.target = target;
            return new Player(AnimationComposer.playComposer(new AnimationComposer(this)), this.target);
        }
    }
}
