/*
 * Shows genre strings in item_genres rows, each with a trailing image. The layout argument only
 * reaches the superclass. A Holder per inflated row caches the text and image views in the view
 * tag. In dark mode, which is read once from Share, the image is tinted with the divider_dark
 * colour instead of keeping the layout's default.
 */
package com.zenbetia.os13.imusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.until.Share;

import java.util.List;

public class GenresAdapter extends ArrayAdapter<String> {
    private final boolean dark;

    public GenresAdapter(Context context, int layout, List<String> list) {
        super(context, layout, list);

        dark = new Share(context).getDark();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view==null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genres,parent,false);
            holder = new Holder(view);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        String item = getItem(position);
        if (item!=null){
            holder.tv.setText(item);
        }
        return view;
    }
    private class Holder{
        TextView tv;
        ImageView imNext;
        Holder(View view){
            tv = view.findViewById(R.id.tv_genres);
            imNext = view.findViewById(R.id.im_next);
            // The tint is applied once when the Holder is made. The text colour is left to the
            // layout in both modes.
            if (dark)
            imNext.setColorFilter(view.getContext().getResources().getColor(R.color.divider_dark));
        }
    }
}
