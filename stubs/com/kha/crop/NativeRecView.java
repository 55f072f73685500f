package com.kha.crop;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the maker's rectangle native ad view, whose library no registry serves: empty,
 * like NativeView.
 */
public class NativeRecView extends NativeView {
    public NativeRecView(Context context) {
        super(context);
    }

    public NativeRecView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
