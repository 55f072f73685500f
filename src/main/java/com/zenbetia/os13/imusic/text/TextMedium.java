/*
 * Applies the sans-serif-medium family at normal style in both constructors, so the weight holds
 * whether the view is built in code or inflated.
 */
package com.zenbetia.os13.imusic.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the system's medium-weight font.
 */
public class TextMedium extends TextView {

    public TextMedium(Context context) {
        super(context);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }

    public TextMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    }
}
