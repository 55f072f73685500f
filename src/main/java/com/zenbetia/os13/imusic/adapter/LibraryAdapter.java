/*
 * Fills album cells, each showing a rounded square cover, the album name and the artist. The
 * Holder made for each inflated item_library row sizes the cover so two fit side by side. It is
 * kept in the view tag, so recycled rows skip both the lookups and the sizing. Dark mode is read
 * once from Share, turns the name white, and is also passed to ReadSong.getImageAlbum.
 */
package com.zenbetia.os13.imusic.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.joooonho.SelectableRoundedImageView;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.text.TextMedium;
import com.zenbetia.os13.imusic.until.ReadSong;
import com.zenbetia.os13.imusic.until.Share;

import java.util.List;

public class LibraryAdapter extends ArrayAdapter<ItemAlbum> {
    private final boolean dark;

    public LibraryAdapter(Context context, int layout, List<ItemAlbum> list) {
        super(context, layout, list);

        dark = new Share(context).getDark();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        if (view==null){
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_library,parent,false);
            holder = new Holder(view);
            view.setTag(holder);
        }else {
            holder = (Holder) view.getTag();
        }
        ItemAlbum item = getItem(position);
        if (item!=null){
            if (item.getName()!=null){
                holder.tvName.setText(item.getName());
            }
            if (item.getArtist()!=null){
                holder.tvArtist.setText(item.getArtist());
            }
            ReadSong.getImageAlbum(holder.im.getContext(),item.getAlbumId(),holder.im,dark);
        }
        return view;
    }
    private class Holder{
        SelectableRoundedImageView im;
        TextMedium tvName,tvArtist;
        Holder(View view){
            im = view.findViewById(R.id.im_item_song);
            tvName = view.findViewById(R.id.tv_item_name);
            tvArtist = view.findViewById(R.id.tv_item_artist);
            Resources r = view.getContext().getResources();
            // square cover: two columns across the screen width, three margins
            int s = (int) ((r.getDisplayMetrics().widthPixels-r.getDimension(R.dimen._15sdp)*3)/2);
            // For example, on a 1080-pixel-wide screen where _15sdp resolves to 40 pixels, s =
            // (1080 - 120) / 2 = 480, so the cover becomes 480 by 480. The int cast drops any
            // fraction.
            im.setLayoutParams(new LinearLayout.LayoutParams(s,s));
            if (dark){
                tvName.setTextColor(Color.WHITE);
            }
        }
    }
}
