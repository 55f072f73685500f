/*
 * Shows songs and narrows them by search. filter rebuilds the displayed list from the full copy
 * taken at construction, keeping songs whose name, artist or album contains the word. It then
 * notifies the adapter so getView redraws the rows with name, artist and cover. The dark flag
 * comes from the caller; it whitens names and goes to ReadSong.getImageAlbum. getArrFilter returns
 * the displayed list itself, so callers see the current matches.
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

import java.util.ArrayList;
import java.util.List;

public class SongSearchAdapter extends ArrayAdapter<ItemSong> {
    private final ArrayList<ItemSong>arrSong;
    private ArrayList<ItemSong>arrFilter;
    private boolean dark;

    public SongSearchAdapter(Context context, int layout, List<ItemSong> list,boolean dark) {
        // The list passed in must be an ArrayList because it is cast below. It is also the list
        // that filter clears and refills, so the caller's list changes with each search.
        super(context, layout, list);

        // the adapter's own list is filtered in place; arrSong keeps the full copy
        arrFilter = (ArrayList<ItemSong>)list;
        arrSong = new ArrayList<>(list);

        this.dark = dark;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view ==null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_song_search,parent,false);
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
            if (dark){
                tvName.setTextColor(Color.WHITE);
            }
        }
    }
    public void filter(String word){
        arrFilter.clear();
        // An empty word puts every song from the full copy back.
        if (word.isEmpty()){
            arrFilter.addAll(arrSong);
        }else {
            for (ItemSong itemSong: arrSong){
                // The fields are lowercased before the check, but word is used as given, so
                // callers pass it in lower case. For example, "love" matches the artist
                // "Lovebirds".
                if (itemSong.getName().toLowerCase().contains(word)||itemSong.getArtist().toLowerCase().contains(word)||itemSong.getAlbum().toLowerCase().contains(word))
                    arrFilter.add(itemSong);
            }
        }
        notifyDataSetChanged();
    }

    public ArrayList<ItemSong> getArrFilter() {
        return arrFilter;
    }
}
