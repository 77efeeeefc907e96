/*
 * Computes per-view start delays for visibility transitions along a slide edge chosen by
 * setSlideEdge, bottom by default. The distance is measured inward from the side opposite the
 * slide edge to the view center, plus the view's offset from the epicenter across the slide axis.
 * That distance, divided by the scene's size along the slide axis, scales duration divided by
 * speed. START and END are mapped to LEFT or RIGHT using the scene root's layout direction.
 */
package propagation;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.transition.Transition;
import androidx.transition.VisibilityPropagation;
import androidx.transition.TransitionValues;

/**
 * SlidePropagation uses the View location and the slide edge to determine the start delay
 * of each View's transition. This makes Views appear/disappear in a sequential,
 * choreographed fashion.
 */

public class SlidePropagation extends VisibilityPropagation {

    /**
     * Divides the duration, so a larger speed shortens every delay.
     */
    private float speed = 3.0f;

    private int slideEdge = Gravity.BOTTOM;

    /**
     * All coordinates are on-screen positions: the view center, the epicenter, and the scene
     * root's bounds including translation. For BOTTOM with top 0, a view centered at y 600 and 150
     * px to the side of the epicenter gets 600 + 150 = 750.
     */
    private int distanceToEdge(View sceneRoot, int v_cx, int v_cy, int ep_cx, int ep_cy,
                               int left, int top, int right, int bottom) {
        int distance;
        int edge = slideEdge;
        if (edge == Gravity.START) {
            edge = ViewCompat.getLayoutDirection(sceneRoot) == ViewCompat.LAYOUT_DIRECTION_RTL
                    ? Gravity.RIGHT : Gravity.LEFT;
        } else if (edge == Gravity.END) {
            edge = ViewCompat.getLayoutDirection(sceneRoot) == ViewCompat.LAYOUT_DIRECTION_RTL
                    ? Gravity.LEFT : Gravity.RIGHT;
        }
        switch (edge) {
            case Gravity.LEFT:
                distance = right - v_cx + Math.abs(ep_cy - v_cy);
                break;
            case Gravity.TOP:
                distance = bottom - v_cy + Math.abs(ep_cx - v_cx);
                break;
            case Gravity.RIGHT:
                distance = v_cx - left + Math.abs(ep_cy - v_cy);
                break;
            case Gravity.BOTTOM:
                distance = v_cy - top + Math.abs(ep_cx - v_cx);
                break;
            // An unrecognized edge gives distance 0, so every view starts without delay.
            default:
                distance = 0;
                break;
        }
        return distance;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    private int getEdgeSize(ViewGroup sceneRoot) {
        switch (slideEdge) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.START:
            case Gravity.END:
                return sceneRoot.getWidth();
            default:
                return sceneRoot.getHeight();
        }
    }

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition,
                              TransitionValues startValues, TransitionValues endValues) {
        if (startValues == null && endValues == null) {
            return 0;
        }
        Rect epicenter = transition.getEpicenter();
        int directionMultiplier = -1;
        TransitionValues values = startValues;
        if (endValues != null && getViewVisibility(startValues) != View.VISIBLE) {
            // appearing
            values = endValues;
            directionMultiplier = 1;
        }
        int viewCenterX = getViewX(values);
        int viewCenterY = getViewY(values);
        // These are kept only when the transition supplies an epicenter; otherwise the scene
        // center below replaces them.
        int epicenterX = 0;
        int epicenterY = 0;
        if (epicenter != null) {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        }
        int[] loc = new int[2];
        sceneRoot.getLocationOnScreen(loc);
        // Translation is added so the bounds match where the scene root is drawn.
        int left = loc[0] + Math.round(sceneRoot.getTranslationX());
        int top = loc[1] + Math.round(sceneRoot.getTranslationY());

        int right = left + sceneRoot.getWidth();
        int bottom = top + sceneRoot.getHeight();
        if (epicenter == null) {
            epicenterX = (left + right) / 2;
            epicenterY = (top + bottom) / 2;
        }

        int distance = distanceToEdge(sceneRoot, viewCenterX, viewCenterY, epicenterX, epicenterY,
                left, top, right, bottom);
        int edgeSize = getEdgeSize(sceneRoot);
        // For example, a distance of 750 over an edge size of 1000 gives 0.75.
        float distanceFraction = (float) distance / edgeSize;

        // A negative duration means unset, and 300 ms is assumed.
        long duration = transition.getDuration();
        if (duration < 0) {
            duration = 300;
        }
        // With duration 300, speed 3 and fraction 0.75, an appearing view waits 75 ms and a
        // disappearing one gets -75.
        return Math.round(directionMultiplier * duration / speed * distanceFraction);
    }

    /**
     * Expects a Gravity edge constant; values other than LEFT, TOP, RIGHT, BOTTOM, START and END
     * lead to zero distance.
     */
    public void setSlideEdge(int slideEdge) {
        this.slideEdge = slideEdge;
    }

}
