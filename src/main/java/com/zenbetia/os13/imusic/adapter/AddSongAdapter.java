/*
 * Binds each song row by filling in the name and artist when they are not null, then passing the
 * album id and the dark flag to ReadSong.getImageAlbum. A Holder caching the image, name and
 * artist views is made once per inflated row and kept in the view tag for reuse. Rows come from
 * the layout id passed to the constructor. The dark flag is read from Share at construction and
 * also turns the name text white.
 */
package com.zenbetia.os13.imusic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.ReadSong;
import com.zenbetia.os13.imusic.until.Share;

import java.util.List;

public class AddSongAdapter extends ArrayAdapter<ItemSong> {
    private final int layout;
    private final boolean dark;

    public AddSongAdapter(Context context, int layout, List<ItemSong> list) {
        super(context, layout, list);
        this.layout = layout;
        dark = new Share(context).getDark();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view ==null){
            view = LayoutInflater.from(getContext()).inflate(layout,parent,false);
            holder = new Holder(view);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        ItemSong item = getItem(position);
        if (item!=null){
            if(item.getName()!=null){
                holder.tvName.setText(item.getName());
            }
            if (item.getArtist()!=null){
                holder.tvArtist.setText(item.getArtist());
            }
            // This is called on every bind, recycled rows included, with the current item's album
            // id.
            ReadSong.getImageAlbum(getContext(),item.getAlbumId(),holder.im,dark);
        }
        return view;
    }
    private class Holder{
        ImageView im;
        TextView tvName,tvArtist;
        Holder(View view){
            im = view.findViewById(R.id.im_item_add_playlist);
            tvName = view.findViewById(R.id.tv_name_add_playlist);
            tvArtist = view.findViewById(R.id.tv_artist_add_playlist);
            // Only dark mode changes the colour; otherwise the layout's own text colour stays.
            if (dark){
                tvName.setTextColor(Color.WHITE);
            }
        }
    }
}
