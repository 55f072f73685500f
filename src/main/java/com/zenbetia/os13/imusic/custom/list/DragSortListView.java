package com.zenbetia.os13.imusic.custom.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered and removed by touch. A long press then a vertical move
 * drags a row and reports drop(from, to) on release; a sideways swipe past a third of the row's
 * width reports remove(which). Positions count adapter rows only, not headers. The listeners
 * change the data; this view only moves the row while the finger is down.
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private static final int NONE = 0, DRAG = 1, SWIPE = 2;

    private DropListener dropListener;
    private RemoveListener removeListener;
    private final int slop;
    private int mode = NONE;
    /** Adapter position of the pressed row, or -1 when the finger is not on a row. */
    private int from = -1;
    private float downX, downY;
    private long downTime;
    private View row;
    private final Runnable longPress = () -> start(DRAG);

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watching every event here sees the gesture whether or not a row's child takes the touch.
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                int pos = pointToPosition((int) x, (int) y);
                int which = pos - getHeaderViewsCount();
                if (pos != INVALID_POSITION && which >= 0 && which < rows()) {
                    from = which;
                    row = getChildAt(pos - getFirstVisiblePosition());
                    downX = x;
                    downY = y;
                    downTime = ev.getEventTime();
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (from < 0) break;
                float dx = x - downX, dy = y - downY;
                if (mode == NONE) {
                    if (ev.getEventTime() - downTime >= ViewConfiguration.getLongPressTimeout()) {
                        start(DRAG);
                    } else if (Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy)) {
                        start(SWIPE);
                    } else if (Math.abs(dy) > slop) {
                        reset(); // a plain scroll
                        break;
                    }
                }
                if (mode == DRAG) row.setTranslationY(dy);
                else if (mode == SWIPE) row.setTranslationX(dx);
                if (mode != NONE) return true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int m = mode, f = from;
                View r = row;
                reset();
                if (m == NONE) break;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    if (m == DRAG && dropListener != null) {
                        dropListener.drop(f, rowAt(y));
                    } else if (m == SWIPE && removeListener != null && Math.abs(x - downX) > r.getWidth() / 3f) {
                        removeListener.remove(f);
                    }
                }
                return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Takes over the gesture: the list itself gets a cancel so it neither scrolls nor clicks. */
    private void start(int newMode) {
        removeCallbacks(longPress);
        if (from < 0 || mode != NONE) return;
        mode = newMode;
        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        if (newMode == DRAG) row.setTranslationZ(8f);
    }

    private void reset() {
        removeCallbacks(longPress);
        if (row != null) {
            row.setTranslationX(0);
            row.setTranslationY(0);
            row.setTranslationZ(0);
        }
        row = null;
        from = -1;
        mode = NONE;
    }

    private int rows() {
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /** Adapter row under y, clamped to the adapter's rows. */
    private int rowAt(float y) {
        int pos = getLastVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            if (y < getChildAt(i).getBottom()) {
                pos = getFirstVisiblePosition() + i;
                break;
            }
        }
        return Math.max(0, Math.min(rows() - 1, pos - getHeaderViewsCount()));
    }
}
