/*
 * Sets the default bold typeface in both constructors, whether the view is created in code or
 * inflated from XML.
 */
package com.zenbetia.os13.imusic.text;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the system's bold font.
 */
public class TextBold extends TextView {

    public TextBold(Context context) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public TextBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.DEFAULT_BOLD);
    }
}
