package com.zenbetia.os13.imusic.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * Root of the player screen. It slides in on onStart and out on onStop or a downward swipe,
 * then reports once through TouchResult.
 */
public class ViewTouchPlay extends RelativeLayout {

    public interface TouchResult {
        void onTouchResult();
    }

    private TouchResult touchResult;
    private final int slop;
    private float downX, downY, downRawX, downRawY;
    private boolean dragging, closing;

    public ViewTouchPlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTouchResult(TouchResult touchResult) {
        this.touchResult = touchResult;
    }

    /** Slides the screen up from the bottom. */
    public void onStart() {
        setTranslationY(slideHeight());
        animate().translationY(0).setDuration(300);
    }

    /** Slides the screen down, then reports the result once. */
    public void onStop() {
        if (closing) return;
        closing = true;
        animate().translationY(slideHeight()).setDuration(300).withEndAction(() -> {
            if (touchResult != null) touchResult.onTouchResult();
        });
    }

    private float slideHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A down reaching here landed on no child; keep it so a swipe from there works too
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    /** Returns true while the screen follows the finger. Raw coordinates, as the view moves. */
    private boolean track(MotionEvent ev) {
        float dx = ev.getRawX() - downRawX, dy = ev.getRawY() - downRawY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && dy > slop && dy > Math.abs(dx) && !scrollsUp(this, downX, downY)) {
                    dragging = true;
                    animate().cancel();
                }
                if (dragging && !closing) setTranslationY(Math.max(0, dy));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging && !closing) {
                    // Let go past a quarter of the height closes; short of it springs back
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > getHeight() / 4f) {
                        onStop();
                    } else {
                        animate().translationY(0).setDuration(200);
                    }
                }
                boolean was = dragging;
                dragging = false;
                return was;
        }
        return dragging;
    }

    /** True when a view under (x, y) could still scroll its content up, e.g. a scrolled list. */
    private static boolean scrollsUp(View v, float x, float y) {
        if (v.canScrollVertically(-1)) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cx = x - c.getX() + g.getScrollX(), cy = y - c.getY() + g.getScrollY();
                if (c.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth()
                        && cy < c.getHeight() && scrollsUp(c, cx, cy)) return true;
            }
        }
        return false;
    }
}
