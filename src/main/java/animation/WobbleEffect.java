/*
 * Rotates the view back and forth through 10, -10, 6, -6, 3 and -3 degrees, ending upright at 0.
 */
package animation;

import android.view.View;

import android.animation.ObjectAnimator;

public class WobbleEffect extends BaseEffect {

    @Override
    public void animate(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0, 10, -10, 6, -6, 3, -3, 0);
        getAnimatorSet().play(animator);
    }
}
