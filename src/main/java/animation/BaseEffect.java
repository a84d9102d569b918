/*
 * Base for effects built on one AnimatorSet: setTarget resets the view's scale, alpha, translation
 * and rotation, then calls the subclass's animate to add animators for that view. play starts the
 * set with the stored duration. Setters return this so AnimationComposer can chain them.
 */
package animation;

import android.view.View;
import android.view.animation.Interpolator;

import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;

public abstract class BaseEffect {

    public AnimatorSet animatorSet;

    public long duration = 1000L;

    public abstract void animate(View target);

    public BaseEffect() {
        this.animatorSet = new AnimatorSet();
    }

    public void startAnimation() {
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public BaseEffect setTarget(View view) {
        reset(view);
        animate(view);
        return this;
    }

    public BaseEffect setStartDelay(long delay) {
        getAnimatorSet().setStartDelay(delay);
        return this;
    }

    public BaseEffect setInterpolator(Interpolator interpolator) {
        animatorSet.setInterpolator(interpolator);
        return this;
    }

    /**
     * Only stored here; startAnimation copies it to the AnimatorSet, so it must be set before
     * play.
     */
    public BaseEffect setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public void reset(View target) {
        target.setScaleX(1);
        target.setScaleY(1);
        target.setAlpha(1);
        target.setTranslationX(0);
        target.setTranslationY(0);
        target.setRotation(0);
        target.setRotationY(0);
        target.setRotationX(0);
        // Puts the pivot at the view's center. An unmeasured view has size 0, which puts the pivot
        // at its top-left corner.
        target.setPivotX(target.getMeasuredWidth() / 2.0f);
        target.setPivotY(target.getMeasuredHeight() / 2.0f);
    }

    public AnimatorSet getAnimatorSet() {
        return this.animatorSet;
    }

    public void play() {
        startAnimation();
    }

    public BaseEffect addListener(AnimatorListener listener){
        animatorSet.addListener(listener);
        return this;
    }
}
