/*
 * Stand-in for com.rengwuxian.materialedittext's MaterialEditText: the served 2.1.4 is built on
 * the support library's AppCompatEditText, which fails beside androidx. NewThingActivity only
 * finds it in its layout and uses it as an EditText, so this is androidx's AppCompatEditText with
 * the constructor a layout inflates it by.
 */
package com.rengwuxian.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
