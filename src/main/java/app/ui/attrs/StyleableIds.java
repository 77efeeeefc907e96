package app.ui.attrs;

import bos.consoar.countdown.R;

public class StyleableIds {

    /**
     * CircularButton's attributes: index 0 its colour, index 1 its pressed ring's width.
     */
    public static final int[] attrIdSet31 = R.styleable.CircularButton;
}
