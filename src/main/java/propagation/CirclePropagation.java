/*
 * Computes each view's start delay in a visibility transition from its straight-line distance to
 * the epicenter. The delay is that distance divided by the scene diagonal, times duration divided
 * by speed. Appearing views get a positive delay and disappearing views a negative one.
 */
package propagation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.Transition;
import androidx.transition.VisibilityPropagation;
import androidx.transition.TransitionValues;

public class CirclePropagation extends VisibilityPropagation {

    private float speed = 3.0f;

    @Override
    public long getStartDelay(ViewGroup sceneRoot, Transition transition,
                              TransitionValues startValues, TransitionValues endValues) {
        // With no values at either end there is no view to place, so there is no delay.
        if (startValues == null && endValues == null) {
            return 0;
        }
        int directionMultiplier = -1;
        TransitionValues values = startValues;
        if (endValues != null && getViewVisibility(startValues) != View.VISIBLE) {
            // appearing
            values = endValues;
            directionMultiplier = 1;
        }
        int viewCenterX = getViewX(values);
        int viewCenterY = getViewY(values);
        Rect epicenter = transition.getEpicenter();

        int epicenterX;
        int epicenterY;
        // Without an epicenter, the center of the scene root on screen is used, including its
        // translation.
        if (epicenter == null) {
            int[] loc = new int[2];
            sceneRoot.getLocationOnScreen(loc);
            epicenterX = Math.round(loc[0] + (sceneRoot.getWidth() / 2) + sceneRoot.getTranslationX());
            epicenterY = Math.round(loc[1] + (sceneRoot.getHeight() / 2) + sceneRoot.getTranslationY());
        } else {
            epicenterX = epicenter.centerX();
            epicenterY = epicenter.centerY();
        }

        float distance = distance(viewCenterX, viewCenterY, epicenterX, epicenterY);
        float maxDistance = distance(0, 0, sceneRoot.getWidth(), sceneRoot.getHeight());
        // Normalizes by the scene diagonal; for example, a 300x400 scene has a diagonal of 500, so
        // a view 250 px away gets 0.5.
        float distanceFraction = distance / maxDistance;

        long duration = transition.getDuration();
        // A negative duration means none was set, so 300 ms is assumed.
        if (duration < 0) {
            duration = 300;
        }
        // With duration 300, speed 3 and fraction 0.5, this gives 50 ms for an appearing view and
        // -50 for a disappearing one.
        return Math.round(directionMultiplier * duration / speed * distanceFraction);
    }

    private static float distance(float x1, float y1, float x2, float y2) {
        float x = x2 - x1;
        float y = y2 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

}
