package com.zenbetia.os13.imusic.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square album cover of the player. A real cover fills the view; the placeholder art sits
 * smaller on a light background.
 */
public class ViewPhotoPlay extends ImageView {
    public ViewPhotoPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmap(Bitmap bitmap, boolean isDefault) {
        setScaleType(isDefault ? ScaleType.CENTER_INSIDE : ScaleType.CENTER_CROP);
        setBackgroundColor(isDefault ? Color.parseColor("#EEEEEE") : Color.TRANSPARENT);
        setImageBitmap(bitmap);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
