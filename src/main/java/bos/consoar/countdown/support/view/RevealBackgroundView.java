/*
 * Paints a colour over the view as a circle that grows from a given screen point until it covers
 * the view, then fills the whole rectangle. startFromLocation sets the centre, moves the state to
 * filling and runs an ObjectAnimator that drives setCurrentRadius; each radius step redraws, and
 * the animation's end moves the state to finished. onDraw picks a circle or a full rectangle by
 * state, so the state field and the centre and radius fields are shared between the animator
 * callbacks and drawing. changeState tells the listener about each real change.
 */
package bos.consoar.countdown.support.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

/**
 * A background that fills itself with a colour in a circle growing from a start point. Listeners
 * hear each state: 0 not started, 1 filling, 2 finished.
 */
public class RevealBackgroundView extends View {

    public static final int STATE_NOT_STARTED = 0;
    public static final int STATE_FILL_STARTED = 1;
    public static final int STATE_FINISHED = 2;

    /**
     * Animation length in milliseconds.
     */
    private static final int FILL_TIME = 400;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NOT_STARTED;
    private int currentRadius;
    private int centerX;
    private int centerY;
    private OnStateChangeListener onStateChangeListener;

    public RevealBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setFillPaintColor(int color) {
        fillPaint.setColor(color);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Grows the fill from the given screen point (x, y); without one, from the top left.
     */
    public void startFromLocation(int[] location) {
        // The centre must be set before the state turns to filling, since the next frame drawn in
        // that state already uses it.
        setRevealCenter(location);
        changeState(STATE_FILL_STARTED);
        // ObjectAnimator finds setCurrentRadius by the property name "currentRadius". The end
        // radius of width plus height is at least the distance from any point inside the view to
        // its farthest corner, so the circle covers the view wherever it starts. For a 400 by 600
        // view the radius runs from 0 to 1000.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "currentRadius", 0, getWidth() + getHeight());
        animator.setDuration(FILL_TIME);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // In the finished state onDraw draws the full rectangle, so nothing is left
                // uncovered at the corners once the circle stops.
                changeState(STATE_FINISHED);
            }
        });
        animator.start();
    }

    /**
     * Shows the fully filled view at once, without animating. If the state is already finished,
     * the listener is not called again.
     */
    public void setToFinishedFrame() {
        changeState(STATE_FINISHED);
        invalidate();
    }

    /**
     * The point the fill is centred on, in screen coordinates.
     */
    public void setRevealCenter(int[] location) {
        int[] own = new int[2];
        getLocationOnScreen(own);
        // The incoming point is in screen coordinates and is made relative to this view. For a
        // point at (300, 500) and a view whose top left is at (0, 200), the centre is (300, 300).
        centerX = location == null ? 0 : location[0] - own[0];
        centerY = location == null ? 0 : location[1] - own[1];
        invalidate();
    }

    public void setCurrentRadius(int radius) {
        this.currentRadius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The not-started state draws nothing, so the view stays transparent until the fill
        // begins.
        if (state == STATE_FINISHED) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        } else if (state == STATE_FILL_STARTED) {
            canvas.drawCircle(centerX, centerY, currentRadius, fillPaint);
        }
    }

    private void changeState(int state) {
        // A repeated state is dropped, so the listener hears each change only once, for example
        // when setToFinishedFrame follows the end of the animation.
        if (this.state == state) {
            return;
        }
        this.state = state;
        if (onStateChangeListener != null) {
            onStateChangeListener.onStateChange(state);
        }
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}
