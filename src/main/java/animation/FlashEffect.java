/*
 * Blinks the view twice by animating alpha through 1, 0, 1, 0, 1 over the effect's duration.
 */
package animation;

import android.view.View;

import android.animation.ObjectAnimator;

public class FlashEffect extends BaseEffect {

    @Override
    public void animate(View target) {
        ObjectAnimator effect = ObjectAnimator.ofFloat(target, "alpha", 1, 0, 1, 0, 1);
        getAnimatorSet().play(effect);
    }
}
