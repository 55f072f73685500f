/*
 * Shows plain strings in a list, one per item_composer row. The layout id given to the constructor
 * only reaches the superclass. Each inflated row gets a Holder caching its TextView in the view
 * tag. Dark mode is read once from Share at construction and turns that text white.
 */
package com.zenbetia.os13.imusic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.until.Share;

import java.util.List;

public class ComposerAdapter extends ArrayAdapter<String> {
    private final boolean dark;

    public ComposerAdapter(Context context, int layout, List<String> list) {
        super(context, layout, list);

        dark = new Share(context).getDark();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view == null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_composer,parent,false);
            holder = new Holder(view);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        String item = getItem(position);
        // A null entry skips setText.
        if (item!=null){
            holder.tv.setText(item);
        }
        return view;
    }
    private class Holder{
        TextView tv;
        Holder(View view){
            tv = view.findViewById(R.id.tv_composer);
            // White is applied only when the Holder is made, once per inflated row.
            if (dark)
                tv.setTextColor(Color.WHITE);
        }
    }
}
