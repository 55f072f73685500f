/*
 * Lists playlists, where a null entry draws the row for making a new playlist instead of an
 * existing one. Rows come from item_playlist, with a Holder cached in the view tag. A recycled row
 * can switch between the two kinds, so getView resets the arrow visibility, text colour, text and
 * image on every bind. Covers are loaded through Glide from each item's thumb string, after
 * clearing any load still pending on that image view. Here the dark flag is given by the caller,
 * not read from Share.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.item.ItemAlbum;

import java.util.List;

public class PlaylistAdapter extends ArrayAdapter<ItemAlbum> {
    /**
     * Fixed for the adapter's life, this chooses white or black name text.
     */
    private boolean dark;

    public PlaylistAdapter(Context context, int layout, List<ItemAlbum>itemAlbums,boolean dark) {
        super(context, layout,itemAlbums);
        this.dark =dark;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view ==null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist,parent,false);
            holder = new Holder(view);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        ItemAlbum item = getItem(position);
        // A cover still loading for the row's earlier item must not land on this one.
        Glide.with(parent.getContext()).clear(holder.im);
        if (item!=null){
            holder.imRight.setVisibility(View.VISIBLE);
            if (dark)
                holder.tv.setTextColor(Color.WHITE);
            else
                holder.tv.setTextColor(Color.BLACK);
            if (item.getName()!=null){
                holder.tv.setText(item.getName());
            }
            // A null or empty thumb shows the error icon right away. Any other value goes to
            // Glide, with the small error icon shown until the image loads.
            if (item.getThumb()==null||item.getThumb().isEmpty())
                holder.im.setImageResource(R.drawable.ic_error_song);
            else
            Glide.with(parent.getContext()).load(item.getThumb()).apply(RequestOptions.placeholderOf(R.drawable.ic_error_song_small)).into(holder.im);

        }else {
            // a null entry is the "new playlist" row
            holder.imRight.setVisibility(View.INVISIBLE);
            holder.tv.setTextColor(parent.getResources().getColor(R.color.colorAccent));
            holder.tv.setText(
                   parent.getResources().getString(R.string.new_playlist)
            );
            holder.im.setImageResource(R.drawable.ic_add_playlist);

        }
        return view;
    }
    private class Holder{
        ImageView im,imRight;
        TextView tv;
        Holder(View view){
            im = view.findViewById(R.id.im_item_playlist);
            imRight = view.findViewById(R.id.im_next_playlist);
            tv = view.findViewById(R.id.tv_item_playlist);

        }
    }
}
