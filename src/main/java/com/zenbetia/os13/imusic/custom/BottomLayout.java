/*
 * Turns each child present at inflation into a tab: tapping marks that child selected and the
 * others unselected, then passes its index to the listener if one is set.
 */
package com.zenbetia.os13.imusic.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Bottom tab bar. Each direct child is a tab; tapping child i selects it and reports i.
 * The first tab starts selected.
 */
public class BottomLayout extends LinearLayout {

    public interface BottomLayoutResult {
        void onItemBottomClick(int position);
    }

    private BottomLayoutResult bottomLayoutResult;

    public BottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBottomLayoutResult(BottomLayoutResult bottomLayoutResult) {
        this.bottomLayoutResult = bottomLayoutResult;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Each listener keeps its own index, so the third child always reports 2.
            final int position = i;
            getChildAt(i).setOnClickListener(v -> {
                select(position);
                if (bottomLayoutResult != null) bottomLayoutResult.onItemBottomClick(position);
            });
        }
        // Selects tab 0 without calling the listener; children added after inflation get no click
        // listener.
        select(0);
    }

    public void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
