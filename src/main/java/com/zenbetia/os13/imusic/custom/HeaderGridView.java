/*
 * Wraps whatever adapter is set in HeaderAdapter, which reserves the grid's first row for one
 * header view. Position 0 returns the header, and the rest of that row returns invisible fillers
 * as tall as the header, so the header, measured across the full grid width, shows as a single
 * full-width row. headerCount ties the row size to the column count recorded in setNumColumns, so
 * every adapter call shifts positions by that count.
 */
package com.zenbetia.os13.imusic.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * GridView with one full-width header row that scrolls with the grid. The header takes the
 * first numColumns positions, so with two columns the first adapter item is position 2.
 */
public class HeaderGridView extends GridView {
    /** Set by GridView's constructor through setNumColumns, so it has no initializer here. */
    private int columns;
    private View header;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Records the count so headerCount can size the header row; for a value below 1, headerCount
     * falls back to getNumColumns.
     */
    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        super.setNumColumns(numColumns);
    }

    /** Call before setAdapter. */
    public void addHeaderView(View v) {
        FrameLayout box = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Span the whole grid, not just the first column
                HeaderGridView grid = HeaderGridView.this;
                // Exact width without the grid's padding, e.g. a 1080px grid with 16px padding on
                // each side gives 1048px; height stays as the grid asks.
                int width = grid.getMeasuredWidth() - grid.getPaddingLeft() - grid.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        box.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A later call replaces the earlier header.
        header = box;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each adapter is wrapped anew; the header appears only if addHeaderView ran first.
        super.setAdapter(new HeaderAdapter(adapter));
    }

    private int headerCount() {
        if (header == null) return 0;
        // Example: 3 columns give 3 header positions, so adapter item 0 sits at grid position 3.
        return columns > 0 ? columns : Math.max(1, getNumColumns());
    }

    /** Puts the header row before the wrapped adapter's items. */
    private class HeaderAdapter implements ListAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            // A 10-item adapter with 3 columns gives 13.
            return headerCount() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int n = headerCount();
            return position < n ? null : adapter.getItem(position - n);
        }

        @Override
        public long getItemId(int position) {
            int n = headerCount();
            return position < n ? -1 : adapter.getItemId(position - n);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int n = headerCount();
            // The same header instance is returned every time, never convertView.
            if (position == 0 && n > 0) return header;
            if (position < n) {
                // GridView takes a row's height from its last cell, so the filler matches the header
                View filler = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // The header at position 0 is laid out first in its row, so its measured
                        // height is already known here.
                        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
                    }
                };
                filler.setVisibility(INVISIBLE);
                return filler;
            }
            return adapter.getView(position - n, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int n = headerCount();
            // Header positions report the header/footer type, so the grid does not recycle them
            // into adapter rows.
            return position < n ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(position - n);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int n = headerCount();
            // Header positions count as enabled.
            return position < n || adapter.isEnabled(position - n);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the wrapped adapter, so its notifyDataSetChanged refreshes the grid
            // directly.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
