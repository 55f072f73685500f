/*
 * Binds song items (name, artist and album cover) into list rows, inflating the layout id given to
 * the constructor. Each newly inflated row gets a Holder that caches its views and is stored as
 * the view's tag, so recycled rows skip the lookups. The dark flag is read once from Share when
 * the adapter is built, and it is used only as an argument to ReadSong.getImageAlbum for the
 * cover.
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

public class AdapterSongPlay extends ArrayAdapter<ItemSong> {
    private final boolean dark;
    private final int layout;

    public AdapterSongPlay(Context context, int layout, List<ItemSong> arrSong) {
        super(context, layout, arrSong);
        this.layout = layout;
        // This is read only once, so a later theme change shows only in a newly built adapter.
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
            // The name text is made white and the divider is hidden whatever the dark flag is,
            // once per inflated row.
            tvName.setTextColor(Color.WHITE);
            view.findViewById(R.id.v_devider).setVisibility(View.GONE);
        }
    }
}
