package com.kha.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the maker's native ad view, whose library no registry serves: it stays empty and
 * never reports an ad.
 */
public class NativeView extends FrameLayout {
    public NativeView(Context context) {
        super(context);
    }

    public NativeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No ad is ever added, so the result is never called. */
    public void setNativeResult(NativeResult nativeResult) {
    }

    public void destroy() {
    }

    public interface NativeResult {
        void onAdded();
    }
}
