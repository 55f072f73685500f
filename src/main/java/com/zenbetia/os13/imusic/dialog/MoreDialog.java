/*
 * Shows an action sheet for one album or one song: a header with cover art, name and artist, then
 * rows for play, moving to top or bottom, delete, add to list and like. One constructor fills it
 * from an album and its song list. The other wraps a single song in a one-item list, and isAlbum
 * records which path was taken. onCreate builds the rows and marks the like icon from the
 * favorites stored in Share. action toggles that favorite for like clicks and passes the other
 * chosen ids to MoreResult.
 */
package com.zenbetia.os13.imusic.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.ReadSong;

import java.util.ArrayList;

public class MoreDialog extends BaseDialogIOS {

    private final String name;
    private final String artist;
    private final boolean isAlbum;
    private final long albumId;
    /**
     * For an album, the caller's song list; for a song, a new list holding only that song, read at
     * index 0 in the favorite checks.
     */
    private final ArrayList<ItemSong> arrSong;
    /**
     * Set only by the album constructor and null for a single song, so every read sits behind an
     * isAlbum check.
     */
    private ItemAlbum itemAlbum;
    private final MoreResult moreResult;

    public interface MoreResult {
        /**
         * Receives the id of the row the user picked; for like, it is called only after an item
         * was added to favorites.
         */
        void itemMoreClick(int idResource);
    }

    public MoreDialog(@NonNull Context context, ItemAlbum itemAlbum, ArrayList<ItemSong> arrSong, MoreResult moreResult) {
        super(context);
        this.arrSong = arrSong;
        this.moreResult = moreResult;
        this.itemAlbum = itemAlbum;

        name = itemAlbum.getName();
        artist = itemAlbum.getArtist();

        isAlbum = true;
        albumId = itemAlbum.getAlbumId();
    }

    public MoreDialog(@NonNull Context context, ItemSong song, MoreResult moreResult) {
        super(context);

        arrSong = new ArrayList<>();
        arrSong.add(song);
        this.moreResult = moreResult;

        name = song.getName();
        artist = song.getArtist();

        isAlbum = false;
        // The song's album id is kept so the header can still show that album's cover.
        albumId = song.getAlbumId();
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_more_album, null);
        // The inflated content goes into the base dialog's llAdd container at full width.
        llAdd.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        ImageView imAlbum = v.findViewById(R.id.im_more_album);
        // The cover is loaded by album id for both albums and songs, with the dark flag passed
        // through.
        ReadSong.getImageAlbum(getContext(), albumId, imAlbum, dark);

        TextView tvName = v.findViewById(R.id.tv_name);
        if (name != null) {
            tvName.setText(name);
        }

        TextView tvArtist = v.findViewById(R.id.tv_artist);

        // A missing or empty artist hides the line instead of leaving a blank row.
        if (artist != null && !artist.isEmpty()) {
            tvArtist.setText(artist);
        } else {
            tvArtist.setVisibility(View.GONE);
        }

        // Play, move to top and move to bottom apply only to albums, so a single song hides those
        // rows and gives them no listener.
        if (!isAlbum) {
            v.findViewById(R.id.im_play_more_album).setVisibility(View.GONE);
            v.findViewById(R.id.rl_top_list).setVisibility(View.GONE);
            v.findViewById(R.id.rl_down_list).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.im_play_more_album).setOnClickListener(this);
            v.findViewById(R.id.rl_top_list).setOnClickListener(this);
            v.findViewById(R.id.rl_down_list).setOnClickListener(this);
        }

        v.findViewById(R.id.rl_delete).setOnClickListener(this);
        v.findViewById(R.id.rl_add_list).setOnClickListener(this);

        ImageView imLike = v.findViewById(R.id.im_like);
        v.findViewById(R.id.rl_like).setOnClickListener(this);

        if (dark) {
            tvName.setTextColor(Color.WHITE);
        }

        // The like icon keeps its layout default unless a match is found; a null favorites list
        // means nothing is liked yet.
        if (isAlbum) {

            ArrayList<ItemAlbum> arrFavAlbum = share.getArrFavAlbum();
            if (arrFavAlbum == null) {
                return;
            }

            // Albums match by album id, so a stored favorite with id 42 marks an album with id 42
            // as liked.
            for (ItemAlbum a : arrFavAlbum) {
                if (itemAlbum.getAlbumId() == a.getAlbumId()) {
                    imLike.setImageResource(R.drawable.ic_like);
                    return;
                }
            }

        } else {

            ArrayList<ItemSong> arrFav = share.getArrFav();
            if (arrFav == null) {
                return;
            }

            for (ItemSong song : arrFav) {
                // Songs match on the id of the one wrapped song.
                if (song.getIdSong() == arrSong.get(0).getIdSong()) {
                    imLike.setImageResource(R.drawable.ic_like);
                    return;
                }
            }
        }
    }

    @Override
    void action(int idResource) {

        // Play and move to top go straight to the listener, and delete, add to list and move to
        // bottom reach the last branch and do the same; any other id apart from like is ignored.
        if (idResource == R.id.im_play_more_album || idResource == R.id.rl_top_list) {
            moreResult.itemMoreClick(idResource);
        } else if (idResource != R.id.rl_delete && idResource != R.id.rl_add_list && idResource != R.id.rl_down_list) {
            if (idResource == R.id.rl_like) {

                // Like toggles membership: a match is removed and saved, and the method returns
                // without calling the listener, while no match adds the item and falls through to
                // the callback.
                if (isAlbum) {

                    ArrayList<ItemAlbum> arrFavAlbum = share.getArrFavAlbum();
                    if (arrFavAlbum != null) {
                        for (ItemAlbum a : arrFavAlbum) {
                            if (itemAlbum.getAlbumId() == a.getAlbumId()) {
                                // The list is changed inside the loop, but the return right after
                                // means the loop never advances past that change.
                                arrFavAlbum.remove(a);
                                share.putArrFavAlbum(arrFavAlbum);
                                return;
                            }
                        }
                    }

                    // Adding an album uses the Share overload that takes a single album.
                    share.putArrFavAlbum(itemAlbum);

                } else {

                    ArrayList<ItemSong> arrFav = share.getArrFav();
                    if (arrFav == null) {
                        // With no stored list yet, the one-song list itself becomes the favorites.
                        share.putArrFav(arrSong);
                    } else {
                        for (ItemSong song : arrFav) {
                            if (song.getIdSong() == arrSong.get(0).getIdSong()) {
                                arrFav.remove(song);
                                share.putArrFav(arrFav);
                                return;
                            }
                        }
                        arrFav.add(arrSong.get(0));
                        share.putArrFav(arrFav);
                    }
                }

                // Reached only when an album or song was just added to favorites.
                moreResult.itemMoreClick(idResource);
            }
        } else {
            moreResult.itemMoreClick(idResource);
        }
    }
}
