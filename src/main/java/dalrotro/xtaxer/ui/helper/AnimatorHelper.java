/*
 * Static helpers that build and start property animations on a View. Each public method chains
 * small AnimatorSets with playSequentially. The first is a pop-in that fades alpha from 0 to 1 and
 * scales from 0.2 to 1.4 in 200 ms, and the second is a 100 ms settle back to scale 1. After that
 * comes a bounce, an inflated wave set or an inflated pulse set. Hiding fades and shrinks the view
 * after a delay. The show and hide paths check the static isAnimate flag, which their listeners
 * set at start and clear at end, so while one of them runs on any view, another show or hide is
 * skipped.
 */
package dalrotro.xtaxer.ui.helper;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import dalrotro.xtaxer.R;

public class AnimatorHelper {
    public static final long TO_NORMAL_DURATION = 100;
    public static final long SHOW_DURATION = 200;
    public static final long HIDE_DURATION = 200;
    public static final long HIDE_DELAY = 200;
    public static final long BOUNCE_DURATION = 700;
    /**
     * Shared by all views and calls, not kept per view. Only the listeners below write it, and
     * only showViewAnimation and hideViewAnimation read it.
     */
    private static boolean isAnimate;

    /**
     * Show view with bounce animation
     */
    public static void showViewAnimation(View view) {
        if (view != null) {
            if (!isAnimate) {
                // Pop-in, settle and bounce run one after another, 200 + 100 + 700 = 1000 ms in
                // all. The listener sits on the outer set, so it fires once for the whole chain.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playSequentially(
                        showAnimatorSet(view),
                        toNormalAnimatorSet(view),
                        doBounceAnimatorSet(view));
                animatorSet.addListener(getShowViewEndListener(view));
                animatorSet.start();
            }
        }
        // Runs even when the set above was skipped, so the view is still faded toward full
        // opacity.
        if (view != null)
            view.animate()
                    .alphaBy(0f)
                    .alpha(1f)
                    .start();
    }

    /**
     * Hide view with scale animation
     */
    public static void hideViewAnimation(final View view) {
        if (view != null && !isAnimate) {
            AnimatorSet animatorSet = new AnimatorSet();
            // The single hide set is wrapped so the listener covers its 200 ms start delay plus
            // 200 ms run, which makes the view GONE about 400 ms after the call.
            animatorSet.playSequentially(hideAnimatorSet(view));
            animatorSet.addListener(getHideViewEndListener(view));
            animatorSet.start();
        }
        if (view != null)
            view.animate()
                    .alphaBy(1f)
                    .alpha(0f)
                    .start();
    }

    /**
     * Same pop-in and settle as showViewAnimation, then the set inflated from R.animator.test. It
     * neither checks nor sets isAnimate and adds no listener, so the view's visibility is left
     * unchanged.
     */
    public static void showWaveAnimation(View view) {
        AnimatorSet animatorSet;
        if (view != null) {
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(
                    showAnimatorSet(view),
                    toNormalAnimatorSet(view),
                    doStuffAnimatorSet(view));
            animatorSet.start();
        }
        if (view != null)
            view.animate()
                    .alphaBy(0f)
                    .alpha(1f)
                    .start();
    }

    public static void showPulseAnimation(View view) {
        AnimatorSet animatorSet;
        if (view != null) {
            animatorSet = new AnimatorSet();
            animatorSet.playSequentially(
                    showAnimatorSet(view),
                    toNormalAnimatorSet(view),
                    doPulseStuffAnimatorSet(view));
            animatorSet.start();
        }
        if (view != null)
            view.animate()
                    .alphaBy(0f)
                    .alpha(1f)
                    .start();
    }

    private static AnimatorListenerAdapter getShowViewEndListener(final View view) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // Visibility is forced to VISIBLE at start so a GONE view can be seen while it
                // pops in. A hardware layer is used while alpha and scale change.
                isAnimate = true;
                view.setVisibility(View.VISIBLE);
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                isAnimate = false;
            }
        };
    }

    private static AnimatorListenerAdapter getHideViewEndListener(final View view) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                isAnimate = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // The view becomes GONE only once the shrink has finished, and the hardware layer
                // is dropped now that the view is hidden.
                isAnimate = false;
                view.setVisibility(View.GONE);
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        };
    }

    /**
     * Shows the given icon for the length of the animation. At the end it hides the view, clears
     * its drawable and layer, and resets isAnimate.
     */
    private static AnimatorListenerAdapter getLikeEndListener(final ImageView view, final int icon) {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                isAnimate = true;
                view.setVisibility(View.VISIBLE);
                view.setImageResource(icon);
                view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                isAnimate = false;
                view.setVisibility(View.GONE);
                view.setImageDrawable(null);
                view.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        };
    }

    /**
     * setDuration on the set gives each child 200 ms. Ending at scale 1.4 overshoots so the
     * following settle set can bring the view back to 1.
     */
    private static AnimatorSet showAnimatorSet(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .setDuration(SHOW_DURATION)
                .playTogether(
                        ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f),
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 0.2f, 1.4f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.2f, 1.4f));
        return animatorSet;
    }

    private static AnimatorSet toNormalAnimatorSet(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .setDuration(TO_NORMAL_DURATION)
                .playTogether(
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 1.4f, 1f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.4f, 1f));
        return animatorSet;
    }

    private static AnimatorSet hideAnimatorSet(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .setDuration(HIDE_DURATION)
                .playTogether(
                        ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f),
                        ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.2f),
                        ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.2f));
        // The delay belongs to this inner set, so when it is chained the shrink starts 200 ms
        // later.
        animatorSet.setStartDelay(HIDE_DELAY);
        return animatorSet;
    }

    private static AnimatorSet doBounceAnimatorSet(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet
                .setDuration(BOUNCE_DURATION)
                .playTogether(
                        ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, 25f, 0f));
        // The set passes its interpolator to its child, so the 25 px move down and back lands with
        // bounces over 700 ms.
        animatorSet.setInterpolator(new BounceInterpolator());
        return animatorSet;
    }

    private static AnimatorSet doStuffAnimatorSet(View view) {
        // The cast requires the resource's root element to be a set. setTarget points every child
        // animator at the view.
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), R.animator.test);
        animatorSet.setTarget(view);
        return animatorSet;
    }

    private static AnimatorSet doPulseStuffAnimatorSet(View view) {
        AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(view.getContext(), R.animator.pulse);
        animatorSet.setTarget(view);
        return animatorSet;
    }
}
