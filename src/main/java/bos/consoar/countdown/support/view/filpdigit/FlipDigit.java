package bos.consoar.countdown.support.view.filpdigit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import bos.consoar.countdown.R;

/**
 * A single digit view that counts upward one step at a time toward a target, wrapping from
 * maxNumber back to 0. Each step is shown as a TextSwitcher slide.
 */
public class FlipDigit extends RelativeLayout {

    /**
     * The default duration of each slide animation
     */
    private int defaultDuration = 300;

    /**
     * The duration of each slide animation
     */
    private int duration;

    /**
     * The current number on the card
     */
    private int currentValue = 0;

    /**
     * The number to flip to
     */
    private int targetValue = 0;

    /**
     * The number of flips in the running sequence, one per step
     */
    private int flipCount;

    /**
     * The maximum number allowed (0 is always a minimum)
     */
    private int maxNumber = 9;

    /**
     * The text size in DP
     */
    private float textSize;

    /**
     * Read only when the switcher's factory creates its TextViews, so a change needs rebuild().
     */
    private int textColor;


    /**
     * The typeface for the text
     */
    private Typeface typeface;

    /**
     * The text switcher
     */
    private TextSwitcher switcher;

    /**
     * The animation complete listener
     */
    private OnAnimComplete animCompleteListener;


    /**
     * Creates a new digit
     */
    public FlipDigit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        typeface = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf");
        textSize = 30;
        textColor = Color.WHITE;
        duration = defaultDuration;
        rebuild();
    }

    private void rebuild() {
        // Replaces the switcher entirely, so the shown digit goes back to 0 and any running flip
        // sequence is dropped.
        removeAllViews();

        switcher = createSwitcher(getContext().getApplicationContext());
        switcher.setText("0");
        // The tag holds the displayed value as an Integer. animateToDigit reads it as the starting
        // point, so it must be set whenever the text is.
        switcher.setTag(0);
        setupAnimations();
        addView(switcher);
    }

    public void setDigit(int number) {
        animateToDigit(number, false);
    }

    public void animateToDigit(int number, boolean animated) {
        // Check for out of bounds
        if (number < 0 || number > maxNumber) {
            // Out-of-range values are ignored and the listener is not called.
            return;
        } else if (!animated) {
            // Swaps the text without animation. The listener then fires at once, before this
            // method returns.
            switcher.setCurrentText(String.valueOf(number));
            switcher.setTag(number);
            if (animCompleteListener != null) {
                animCompleteListener.onAnimComplete();
            }
            return;
        }

        // Reset the flip counter
        flipCount = 0;

        // Set the total target value
        targetValue = number;

        // Set the current digit value.
        // Each flip will advance this to the next digit until
        // we reach the target value
        currentValue = (Integer) switcher.getTag();

        // Trivial (no anim required) case
        if (targetValue == currentValue) {
            if (animCompleteListener != null)
                animCompleteListener.onAnimComplete();
            return;
        }

        // Advance to the next frame
        // and start the animation
        advanceValue();
        // Counting only goes upward. With maxNumber 9, going from 8 to 2 shows 9, 0, 1, 2 in turn.
        showValue(currentValue);
    }

    /**
     * Advances the current value
     * so that we cycle round correctly,
     * wrapping back to 0 after maxNumber.
     */
    private void advanceValue() {
        currentValue++;
        if (currentValue > maxNumber)
            currentValue = 0;
    }

    /**
     * Sets up the text switcher
     * animations
     */
    private void setupAnimations() {

        Animation in = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.slide_in_down);
        in.setDuration(duration);
        in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // flipCount is reset to 0 by animateToDigit. Each step ends one animation, and
                // every end goes on to check the target or start the next step.
                flipCount++; // We've completed a flip

                // Check for completion
                if (flipCount > 0) {
                    // Animation complete?
                    if (targetValue == currentValue) {
                        if (animCompleteListener != null) {
                            animCompleteListener.onAnimComplete();
                        }
                    } else {
                        advanceValue();
                        showValue(currentValue);
                    }
                }
            }
        });

        Animation out = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.slide_out_top);
        out.setDuration(duration);

        switcher.setInAnimation(in);
        switcher.setOutAnimation(out);
    }

    /**
     * Displays the specified value with animation
     */
    private void showValue(int value) {
        String text = String.valueOf(value);
        // The tag is set before setText, so it already matches the value being animated in.
        switcher.setTag(value);
        switcher.setText(text);
    }

    /**
     * Creates a new animated TextSwitcher
     */
    private TextSwitcher createSwitcher(final Context context) {
        TextSwitcher result = new TextSwitcher(context);
        result.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // Each view takes the textColor, textSize and typeface current at creation. Later
                // changes reach it only through rebuild().
                TextView view = new TextView(getContext().getApplicationContext());
                view.setTextColor(textColor);
                view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                view.setTypeface(typeface);
                view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view.setText("0");
                return view;
            }
        });

        return result;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        // Reloads both animations with the new duration on the existing switcher, keeping the
        // shown digit.
        setupAnimations();
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(int maxNumber) {
        // No bounds check or rebuild here. A shown value above the new maximum stays, and later
        // targets above it are ignored.
        this.maxNumber = maxNumber;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        // rebuild() also resets the shown digit to 0.
        rebuild();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        rebuild();
    }

    public void setOnAnimComplete(OnAnimComplete animCompleteListener) {
        this.animCompleteListener = animCompleteListener;
    }

    public interface OnAnimComplete {
        public void onAnimComplete();
    }

}
