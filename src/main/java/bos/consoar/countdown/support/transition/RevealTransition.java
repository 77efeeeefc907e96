/*
 * Animates views that enter or leave a scene transition as a circle growing from, or shrinking to,
 * one fixed point. onAppear and onDisappear both build their animator through
 * createRevealAnimator, taking the full radius from getRevealRadius so the circle covers every
 * corner of the view. The center is set once at construction and shared by both directions; the
 * XML constructor leaves it at (0,0), the view's top-left corner.
 */
package bos.consoar.countdown.support.transition;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.transition.TransitionValues;
import android.transition.Visibility;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

/**
 * Circular reveals and android.transition.Visibility need API 21, so callers must check the
 * platform version before using this class.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RevealTransition extends Visibility {

    private float centerX;
    private float centerY;

    public RevealTransition(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public RevealTransition(float centerX, float centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    private Animator createRevealAnimator(View view, float startRadius, float endRadius) {
        // The center is truncated to whole pixels here, so 20.9 becomes 20, while getRevealRadius
        // uses the exact float value.
        return ViewAnimationUtils.createCircularReveal(view, (int)this.centerX, (int)this.centerY, startRadius, endRadius);
    }

    /**
     * Distance from the center to the farthest corner of the view's own box, in the view's
     * coordinates like the center. This lets a full-size circle cover the whole view. Example: a
     * 100 by 200 view and center (20,50) give max(20,80)=80 and max(50,150)=150, so the radius is
     * 170.
     */
    float getRevealRadius(View endView) {
        Rect bounds = new Rect(0, 0, endView.getWidth(), endView.getHeight());
        float distanceX = Math.max(this.centerX - bounds.left, bounds.right - this.centerX);
        float distanceY = Math.max(this.centerY - bounds.top, bounds.bottom - this.centerY);
        return (float)Math.sqrt(distanceX * distanceX + distanceY * distanceY);
    }

    @Override
    public Animator onAppear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValues) {
        Animator animator = createRevealAnimator(view, 0.0F, getRevealRadius(view));
        // Starts slowly and speeds up as the circle opens from radius 0.
        animator.setInterpolator(new AccelerateInterpolator());

        return animator;
    }

    @Override
    public Animator onDisappear(ViewGroup sceneRoot, View view, TransitionValues startValues, TransitionValues endValue) {
        Animator animator = createRevealAnimator(view, getRevealRadius(view), 0.0F);
        animator.setInterpolator(new DecelerateInterpolator());

        return animator;
    }

}
