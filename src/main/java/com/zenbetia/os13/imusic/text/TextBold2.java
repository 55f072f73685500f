package com.zenbetia.os13.imusic.text;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Bold TextView for the big page titles.
 */
public class TextBold2 extends TextBold {

    public TextBold2(Context context) {
        super(context);
    }

    public TextBold2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
