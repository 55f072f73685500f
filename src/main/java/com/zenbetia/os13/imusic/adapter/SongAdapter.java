/*
 * Shows songs in one of two forms chosen by isAlbum at construction. Album mode shows the track
 * number and hides the cover and artist; the other mode shows the cover and artist and hides the
 * number. isAlbum never changes, so the Holder sets these visibilities once per inflated
 * item_song_album row and keeps them through recycling. Dark mode is read once from Share, makes
 * names white, and is passed to ReadSong.getImageAlbum for covers.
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

public class SongAdapter extends ArrayAdapter<ItemSong> {
    private final boolean dark;
    private final boolean isAlbum;

    public SongAdapter(Context context, int layout, List<ItemSong> arrSong,boolean isAlbum) {
        super(context, layout, arrSong);

        this.isAlbum = isAlbum;
        dark = new Share(context).getDark();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view ==null){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_song_album,parent,false);
            holder = new Holder(view);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        ItemSong item = getItem(position);
        if (item !=null){
            if (item.getName()!=null){
                holder.tvName.setText(item.getName());
            }
            if (isAlbum){
                if (item.getTrack()==null){
                    // Cleared so that a recycled row does not keep the previous song's number.
                    holder.tvDru.setText("");
                }else {
                    // track may be "number/total"; show only the number
                    int index = item.getTrack().indexOf("/");
                    // For "3/12" the index is 1 and the row shows "3". For "7" there is no slash,
                    // so the index is -1 and the whole string shows. For "/12" the index is 0, so
                    // "/12" shows as it is.
                    if (index>0){
                        holder.tvDru.setText(item.getTrack().substring(0,index));
                    }else {
                        holder.tvDru.setText(item.getTrack());
                    }

                }
            }else {
                // An empty artist also skips setText.
                if (item.getArtist()!=null&&!item.getArtist().isEmpty()){
                    holder.tvArtist.setText(item.getArtist());
                }
                ReadSong.getImageAlbum(getContext(),item.getAlbumId(),holder.im,dark);
            }
        }
        return view;
    }
    private class Holder{
        ImageView im;
        TextView tvName,tvArtist,tvDru;
        Holder(View view){
            im = view.findViewById(R.id.im_item_song_album);
            tvDru = view.findViewById(R.id.tv_dru_item_album);
            tvName = view.findViewById(R.id.tv_name_item_album);
            if (dark){
                tvName.setTextColor(Color.WHITE);
            }
            tvArtist = view.findViewById(R.id.tv_artist_item_album);
            if (isAlbum){
                im.setVisibility(View.GONE);
                tvDru.setVisibility(View.VISIBLE);
                tvArtist.setVisibility(View.GONE);
            }else {
                im.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE, so the number's space stays in the layout.
                tvDru.setVisibility(View.INVISIBLE);
                tvArtist.setVisibility(View.VISIBLE);
            }
        }
    }
}
