/*
 * Static helpers that start Android view animations: instant or fading alpha changes, centred
 * scale pulses, replaying an AnimationSet a set number of times, and cycling an ImageView through
 * three drawables with chained Handler posts. Two nested Animation subclasses hold references to
 * each other, so the end of each one starts the other and the view keeps toggling between visible
 * and invisible. A third nested class creates that pair, links it and starts it. The static
 * helpers keep no state between calls.
 */
package com.obdavik.tech.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class CViewAnimationService {

    /**
     * A zero-duration AlphaAnimation with fillAfter keeps the view drawn at this alpha without
     * changing the view's alpha property, unlike fade, which animates the property itself.
     */
    public void setAlpha(View view, float alpha)
    {
        AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
        animation.setDuration(0);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public static void fade(View view, float startAlpha, float endAlpha
            , int duration, int repeatCount,  int delay)
    {
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", new float[] {startAlpha, endAlpha });
        fade.setStartDelay(delay);
        fade.setRepeatCount(repeatCount);
        // With REVERSE, each repeat runs back the other way, so repeatCount 1 gives startAlpha to
        // endAlpha and then back to startAlpha.
        fade.setRepeatMode(ValueAnimator.REVERSE);
        fade.setDuration(duration);
        fade.start();
    }

    public static void runAnimationSet(final View view, AnimationSet set, final int repeatCount)
    {
        set.setRepeatCount(repeatCount);
        view.startAnimation(set);

        set.setAnimationListener(new Animation.AnimationListener() {
            // Counts runs played so far, starting at 1 for the first. With repeatCount 3 the set
            // restarts after runs 1 and 2 and stops when the count reaches 3, so it plays three
            // times. A count of 0 plays once, and -1 restarts forever.
            int m_repeatCount = 1;
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation.getRepeatCount() != -1
                        && m_repeatCount >= animation.getRepeatCount())
                    return;

                ++m_repeatCount;
                view.startAnimation(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public static void replaceImageSource(final ImageView imageView,
                                          final Integer originalThumbId,
                                          final Integer thumbId1,
                                          final Integer thumbId2,
                                          final int duration, final int repitition)
    {
        // Each call shows originalThumbId, then thumbId1 after one duration, then thumbId2 after
        // another. It then recurses with the first and last ids swapped. With ids A, B, C and
        // repitition 2 the view shows A, B, C, B, A and stops. A negative repitition never reaches
        // 0, so the cycle never ends.
        if (repitition == 0)
            return;
        imageView.setImageResource(originalThumbId);
        // Handler() with no argument binds to the calling thread's Looper, so this method must run
        // on a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Actions to do after duration milliseconds
                imageView.setImageResource(thumbId1);
                new Handler().postDelayed(new Runnable(){
                    @Override
                    public void run()
                    {
                        imageView.setImageResource(thumbId2);
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                CViewAnimationService.replaceImageSource(imageView, thumbId2, thumbId1, originalThumbId, duration, repitition - 1);
                            }
                        }, duration);
                    }
                }, duration);
            }
        }, duration);
    }

    public static void scaleAnimation(View view, float x_start, float x_end, float y_start, float y_end, long duration, int repeatCount) {
        // The pivots at 0.5 relative to the view itself make it scale about its centre.
        Animation growAnim = new ScaleAnimation(x_start, x_end, y_start, y_end,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);



        growAnim.setDuration(duration);

        growAnim.setRepeatCount(repeatCount);
        // REVERSE makes each repeat return from the end scale to the start scale.
        growAnim.setRepeatMode(Animation.REVERSE);

        view.startAnimation(growAnim);
    }

    /**
     * Sets the view VISIBLE when it starts and starts its partner when it ends. setOpposite must
     * link the partner before this animation ends.
     */
    public static class VisibileInvisible extends Animation implements Animation.AnimationListener {

        private View view;
        private InvisibleVisible opposite;

        public VisibileInvisible(View view) {

            this.view = view;

            this.setAnimationListener(this);
        }

        public void setOpposite(InvisibleVisible opposite) {
            this.opposite = opposite;
        }


        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.startAnimation(opposite);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * The mirror of VisibileInvisible: it sets the view INVISIBLE when it starts and hands over to
     * its partner when it ends.
     */
    public static class InvisibleVisible extends Animation implements Animation.AnimationListener { // when invisible how become visible

        private View view;
        private VisibileInvisible opposite;

        public InvisibleVisible(View view) {

            this.view = view;

            this.setAnimationListener(this);
        }

        public void setOpposite(VisibileInvisible opposite) {
            this.opposite = opposite;
        }


        @Override
        public void onAnimationStart(Animation animation) {
            view.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            view.startAnimation(opposite);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * The constructor creates the two phases and starts the toggling loop on the view. This object
     * is never started itself; it only holds the pair.
     */
    public static class ChangeVisablityAnimation extends Animation {

        private InvisibleVisible invisible;
        private VisibileInvisible visible;

        public ChangeVisablityAnimation(View view) {

            // start from visible to invisible

            visible = new VisibileInvisible(view);

            // from invisible to visible

            invisible = new InvisibleVisible(view);

            // Both links are set before anything starts, because each phase's end handler starts
            // the other one.
            visible.setOpposite(invisible);
            invisible.setOpposite(visible);

            // An enabled view begins in the visible phase, and a disabled view begins in the
            // invisible one.
            if(view.isEnabled()) {
                view.startAnimation(visible);
            } else {
                view.startAnimation(invisible);
            }
        }
    }
}
