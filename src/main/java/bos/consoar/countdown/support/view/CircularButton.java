/*
 * Draws a round button: a filled disc with a translucent ring that grows out from beneath it while
 * pressed, with the image on top. initAttributes sets up the paints, the ring width and an
 * ObjectAnimator on animationProgress. onSizeChanged derives the center and radii. setPressed
 * swaps the fill to a lighter color and runs the animator, whose values reach onDraw through
 * setAnimationProgress.
 */
package bos.consoar.countdown.support.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;

import bos.consoar.countdown.R;

public class CircularButton extends AppCompatImageView {
    private int centerX, centerY;

    private int innerRadius;

    private Paint fillPaint, strokePaint;
    private int color = Color.BLACK, pressedColor;
    private ObjectAnimator animator;
    private float animationProgress;

    private int strokeWidth;

    private int outerRadius;

    public CircularButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public CircularButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * Adds amount to each RGB channel and caps it at 255, keeping alpha; with amount 10,
     * (32,48,250) becomes (42,58,255).
     */
    @ColorInt
    private int brightenColor(@ColorInt int color, int amount) {
        return Color.argb(
                Math.min(255, Color.alpha(color)),
                Math.min(255, Color.red(color) + amount),
                Math.min(255, Color.green(color) + amount),
                Math.min(255, Color.blue(color) + amount)
        );
    }

    private void animateIn() {
        // Starts from the current progress, so pressing again mid-animation continues without a
        // jump.
        animator.setFloatValues(animationProgress, strokeWidth);
        animator.start();
    }

    private void animateOut() {
        animator.setFloatValues(strokeWidth, 0);
        animator.start();
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Clickable and focusable so touches produce the press states that setPressed reacts to.
        this.setFocusable(true);
        this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        this.setClickable(true);

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);

        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);

        this.strokeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());

        int color = Color.BLACK;

        if (attrs != null) {
            // The stroke width defaults to 4dp.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularButton);
            color = a.getColor(R.styleable.CircularButton_cb_color, Color.BLACK);
            this.strokeWidth = (int)a.getDimension(R.styleable.CircularButton_cb_pressedRingWidth, strokeWidth);
            a.recycle();
        }

        setColor(color);

        this.strokePaint.setStrokeWidth(this.strokeWidth);

        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // The animator finds setAnimationProgress and getAnimationProgress by this property name
        // through reflection, so renaming them breaks the animation.
        this.animator = ObjectAnimator.ofFloat(this, "animationProgress", 0, 0);
        this.animator.setDuration(shortAnimTime);
    }

    public float getAnimationProgress() {
        return animationProgress;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(this.centerX, this.centerY, this.innerRadius + this.animationProgress,
                this.strokePaint);
        // Drawn after the ring, the fill hides the ring's inner part. Example: a 100 by 100 view
        // with an 8px ring gives outerRadius 50 and innerRadius 38. At progress 0 the ring spans
        // 34 to 42, under a fill of radius 42. At progress 8 it spans 42 to 50, reaching the edge.
        canvas.drawCircle(this.centerX, this.centerY, this.outerRadius - strokeWidth, this.fillPaint);

        // The image is drawn last so it sits above both circles.
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        this.centerX = w / 2;
        this.centerY = h / 2;
        this.outerRadius = Math.min(w, h) / 2;
        this.innerRadius = (this.outerRadius - strokeWidth) - strokeWidth / 2;
    }

    public void setAnimationProgress(float animationProgress) {
        this.animationProgress = animationProgress;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        this.pressedColor = brightenColor(color, 10);

        this.fillPaint.setColor(this.color);
        this.strokePaint.setColor(this.color);
        // Alpha is set after the color because setColor replaces it; 75 of 255 keeps the ring
        // faint.
        this.strokePaint.setAlpha(75);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (this.fillPaint != null) {
            this.fillPaint.setColor(pressed ? this.pressedColor : this.color);
        }

        if (pressed) {
            animateIn();
        } else {
            animateOut();
        }
    }
}
