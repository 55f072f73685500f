/*
 * Makes a stock SeekBar run upright by swapping width and height when it measures and sizes, by
 * rotating the canvas before drawing, and by turning the vertical touch position into progress
 * itself. Setting progress re-runs the sizing so the thumb moves.
 */
package com.zenbetia.os13.imusic.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar standing upright: the top is max, the bottom 0. Touches report to the listener as
 * start, progress changes from the user, and stop.
 */
public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapped so the superclass lays its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measured as if horizontal, then the result is swapped back for the upright view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 rotation the track would sit above the view; shifting by the height brings
        // it back, with progress 0 at the bottom.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-place the thumb for the new progress
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this);
                track(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                track(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) listener.onStopTrackingTouch(this);
                break;
        }
        // Every event is consumed while enabled, so the bar keeps the whole gesture.
        return true;
    }

    private void track(float y) {
        int max = getMax();
        // Top is max: with max 100 and height 200, y 50 gives 75; touches above or below the view
        // clamp to 100 or 0.
        int progress = Math.max(0, Math.min(max, max - (int) (max * y / getHeight())));
        // Silence the code-change report so the only report is the one marked fromUser
        super.setOnSeekBarChangeListener(null);
        setProgress(progress);
        super.setOnSeekBarChangeListener(listener);
        if (listener != null) listener.onProgressChanged(this, progress, true);
    }
}
