/*
 * Lists songs for picking and marks each song already picked with a tick. Picked songs are kept in
 * arrSong, apart from the adapter's own list. addSong appends the item at a given position and
 * calls notifyDataSetChanged. getView then redraws the rows and compares each item's id with the
 * picked ones to choose the ic_done or ic_add_song icon. getArrSong hands that same list to
 * callers.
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

import java.util.ArrayList;
import java.util.List;

public class ChooseSongAdapter extends ArrayAdapter<ItemSong> {
    private final boolean dark;
    /**
     * Starts empty and holds only songs added through addSong.
     */
    private final ArrayList<ItemSong>arrSong;

    public ChooseSongAdapter(Context context, int layout, List<ItemSong> list) {
        super(context, layout, list);

        arrSong = new ArrayList<>();
        dark = new Share(context).getDark();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view ==null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_choose_song,parent,false);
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
            ReadSong.getImageAlbum(getContext(),item.getAlbumId(),holder.im,dark);
            // Each row does a linear scan and gets a tick as soon as one picked song has the same
            // id. Otherwise the loop ends and the add icon is set below. The icon is set on both
            // paths because a recycled row may still show the other one.
            for (ItemSong itemSong:arrSong){
                if (item.getIdSong()==itemSong.getIdSong()){
                    holder.imChoose.setImageResource(R.drawable.ic_done);
                    return view;
                }
            }
            holder.imChoose.setImageResource(R.drawable.ic_add_song);
        }
        return view;
    }
    private class Holder{
        ImageView im,imChoose;
        TextView tvName,tvArtist;
        Holder(View view){
            im = view.findViewById(R.id.im_choose_song);
            imChoose = view.findViewById(R.id.im_choose);
            tvName = view.findViewById(R.id.tv_name_choose_song);
            tvArtist = view.findViewById(R.id.tv_artist_choose_song);
            if (dark){
                tvName.setTextColor(Color.WHITE);
            }
        }
    }
    public void addSong(int position){
        ItemSong item = getItem(position);
        if (item!=null) {
            arrSong.add(item);
        }
        // Runs even when nothing was added, redrawing all rows.
        notifyDataSetChanged();
    }

    public ArrayList<ItemSong> getArrSong() {
        // Returns the field itself, so changes the caller makes show in the ticks after the next
        // redraw.
        return arrSong;
    }
}
