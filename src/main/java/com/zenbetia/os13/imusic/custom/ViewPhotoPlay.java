package com.zenbetia.os13.imusic.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square album cover of the player. A real cover fills the view; the placeholder art sits
 * smaller on a light background.
 */
public class ViewPhotoPlay extends ImageView {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ViewPhotoPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** May be called from any thread; the view is updated on the main thread. */
    public void setBitmap(Bitmap bitmap, boolean isDefault) {
        Runnable update = () -> {
            setScaleType(isDefault ? ScaleType.CENTER_INSIDE : ScaleType.CENTER_CROP);
            setBackgroundColor(isDefault ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
            setImageBitmap(bitmap);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) update.run();
        else handler.post(update);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
