package animation;

import android.view.View;

import android.animation.ObjectAnimator;

public class ZoomInEffect extends BaseEffect {

    @Override
    public void animate(View target) {
        // Scale grows from 0.45 to full size while alpha fades in from 0 to 1.
        getAnimatorSet().playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", 0.45f, 1),
                ObjectAnimator.ofFloat(target, "scaleY", 0.45f, 1),
                ObjectAnimator.ofFloat(target, "alpha", 0, 1)
        );
    }
}
