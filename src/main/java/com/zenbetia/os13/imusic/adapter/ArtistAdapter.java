/*
 * Shows artist names in a list, with one TextView per item_artist row. The layout id given to the
 * constructor only reaches the superclass. A Holder caching that TextView is kept in each row's
 * tag for reuse. Dark mode is read once from Share and paints the text white when the Holder is
 * made.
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
import com.zenbetia.os13.imusic.item.ItemArtist;
import com.zenbetia.os13.imusic.until.Share;

import java.util.List;

public class ArtistAdapter extends ArrayAdapter<ItemArtist> {
    private final boolean dark;

    public ArtistAdapter(Context context, int layout, List<ItemArtist> list) {
        super(context, layout, list);

        dark = new Share(context).getDark();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view==null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artist,parent,false);
            holder = new Holder(view);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        ItemArtist item = getItem(position);
        // If the item or its name is null, setText is skipped.
        if (item!=null&&item.getName()!=null){
            holder.tv.setText(item.getName());
        }
        return view;
    }
    private class Holder{
        TextView tv;
        Holder(View view){
            tv = view.findViewById(R.id.tv_item_artist);
            // The colour is set once per inflated row, which is enough because dark does not
            // change for the adapter's life.
            if (dark)
                tv.setTextColor(Color.WHITE);
        }
    }
}
