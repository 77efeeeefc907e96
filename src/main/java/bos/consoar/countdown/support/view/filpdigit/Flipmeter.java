/*
 * Inflates a layout holding eight FlipDigit views, looks each up by id, and sets every one to 0
 * without animation. Two positions get smaller wrap limits, and setDigitColor recolors all eight
 * digits before zeroing them again.
 */
package bos.consoar.countdown.support.view.filpdigit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import bos.consoar.countdown.AppApplication;
import bos.consoar.countdown.R;

public class Flipmeter extends LinearLayout {

    /**
     * The value
     */
    private int value;

    /**
     * The spinners
     */
    private FlipDigit[] digits;

    /**
     * The digit color
     */
    private int digitColor = AppApplication.getInstance().getResources().getColor(R.color.material_blue);

    public Flipmeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDigits();
    }

    public int getDigitColor() {
        return digitColor;
    }

    /**
     * Each setTextColor call rebuilds that digit's switcher, and resetDigits then fires each
     * digit's completion listener, if one is set.
     */
    public void setDigitColor(int digitColor) {
        this.digitColor = digitColor;
        for (int i = 0; i < 8; i++) {
            digits[i].setTextColor(digitColor);
        }
        resetDigits();
    }

    /**
     * Resets the digits back to 0
     */
    private void resetDigits() {
        for (int i = 0; i < 8; i++) {
            digits[i].animateToDigit(0, false);
        }
    }

    /**
     * Creates the digits
     */
    private void initDigits() {
        // The size 8 must match the eight ids below and the bound of 8 used in every loop.
        digits = new FlipDigit[8];
        LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.widget_flipmeter, this, true);

        digits[0] = (FlipDigit) findViewById(R.id.widget_flipmeter_spinner_1);
        digits[1] = (FlipDigit) findViewById(R.id.widget_flipmeter_spinner_2);
        digits[2] = (FlipDigit) findViewById(R.id.widget_flipmeter_spinner_3);
        digits[3] = (FlipDigit) findViewById(R.id.widget_flipmeter_spinner_4);
        digits[4] = (FlipDigit) findViewById(R.id.widget_flipmeter_spinner_5);
        digits[5] = (FlipDigit) findViewById(R.id.widget_flipmeter_spinner_6);
        digits[6] = (FlipDigit) findViewById(R.id.widget_flipmeter_spinner_7);
        digits[7] = (FlipDigit) findViewById(R.id.widget_flipmeter_spinner_8);

        // Color is set first because setTextColor rebuilds the switcher; the limit and zero below
        // then apply to the new switcher.
        for (int i = 0; i < 8; i++) {
            digits[i].setTextColor(Color.WHITE);
            // A lower maximum makes animated steps wrap sooner: with a maximum of 5, going from 4
            // to 1 shows 5, 0, then 1.
            if(i == 4){
                digits[i].setMaxNumber(2);
            }
            if (i == 6){
                digits[i].setMaxNumber(5);
            }
            digits[i].animateToDigit(0, false);
        }
    }

    /**
     * Returns the value
     */
    public int getValue() {
        return value;
    }


}
