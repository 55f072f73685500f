/*
 * Builds a favourites playlist, shows it, and lets the user play or sort it. onCreate gathers the
 * songs from the stored favourite songs plus every favourite album. onViewCreated places a title
 * and play/shuffle header above them, and the Sort button in the bar reorders the list in place
 * and saves the choice. Play, shuffle and row taps all hand the whole list to MusicApp and ask
 * MainActivity to start playback; they differ only in shuffle mode and starting position.
 */
package com.zenbetia.os13.imusic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.MusicApp;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.adapter.SongAdapter;
import com.zenbetia.os13.imusic.dialog.SortDialog;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment {
    /**
     * Holds the favourite songs followed by the songs from favourite albums. It is not null once
     * onCreate has run with a context.
     */
    private ArrayList<ItemSong> arrSong;
    private Share share;
    private SongAdapter songAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isListView = true;
        if (getContext() != null) {
            share = new Share(getContext());
            // Stored favourites come first. A missing list becomes an empty one so the album songs
            // below can be appended to it.
            arrSong = share.getArrFav();
            if (arrSong == null) {
                arrSong = new ArrayList<>();
            }
            ArrayList<ItemAlbum> arrAlbum = share.getArrFavAlbum();
            MainActivity mainActivity = (MainActivity) getActivity();
            if (arrAlbum != null) {
                for (ItemAlbum itemAlbum : arrAlbum) {
                    // An album with a positive id is expanded from the full library by matching
                    // album id. An album whose id is zero or less adds its own stored song list
                    // instead.
                    if (itemAlbum.getAlbumId() > 0) {
                        if (mainActivity != null) {
                            for (ItemSong itemSong : mainActivity.getArrSong()) {
                                if (itemAlbum.getAlbumId() == itemSong.getAlbumId()) {
                                    arrSong.add(itemSong);
                                }
                            }
                        }
                    } else {
                        if (itemAlbum.getArrSong() != null)
                            arrSong.addAll(itemAlbum.getArrSong());
                    }
                }
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvRight.setText(getString(R.string.sort));
        tvRight.setVisibility(View.VISIBLE);

        // The header row shifts list positions by one, and onItemClick accounts for that shift.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_song, null);
        int _15sdp = (int) getResources().getDimension(R.dimen._15sdp);
        header.setPadding(_15sdp, 0, _15sdp, 0);
        View llPlay = header.findViewById(R.id.ll_play);
        llPlay.setOnClickListener(this);
        View llShuffle = header.findViewById(R.id.ll_shuffle);
        llShuffle.setOnClickListener(this);
        TextView tvTitle = header.findViewById(R.id.tv_title_big);
        tvTitle.setText(getString(R.string.favorites));
        lv.addHeaderView(header);
        // The adapter receives the same arrSong object that sorting and playback use.
        if (getContext() != null) {
            songAdapter = new SongAdapter(getContext(), R.layout.item_song_album, arrSong, false);
            lv.setAdapter(songAdapter);
        }
        if (dark) {
            tvTitle.setTextColor(Color.WHITE);
            llPlay.setBackgroundResource(R.drawable.sel_layout_play_dark);
            llShuffle.setBackgroundResource(R.drawable.sel_layout_play_dark);
        }
    }

    /**
     * Maps the dialog's choice to a sort order: 3 sorts by date, 2 by artist, and any other value
     * by title.
     */
    private void sortList(int type, ArrayList<ItemSong> arrItemSong) {
        if (type == 3) OtherUntil.sortDateSong(arrItemSong);
        else if (type == 2) OtherUntil.sortArtistSong(arrItemSong);
        else OtherUntil.sortTitleSong(arrItemSong);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_play:
            case R.id.ll_shuffle:
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null && arrSong.size() > 0) {
                    MusicApp myApp = (MusicApp) mainActivity.getApplication();
                    // Play and shuffle share one path, and only the shuffle button turns random
                    // playback on.
                    myApp.random = v.getId() == R.id.ll_shuffle;
                    myApp.resetArr(arrSong);
                    mainActivity.startSong();
                } else
                    Toast.makeText(getContext(), "Not Song", Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_right:
                if (getContext() != null && arrSong.size() > 0) {
                    // These are the sort options given to the dialog; they match the types that
                    // sortList recognises.
                    int[] arrTitle = {1, 2, 3};
                    SortDialog sortDialog = new SortDialog(getContext(), arrTitle, new SortDialog.SortResult() {
                        @Override
                        public void sort(int type) {
                            // share is null only if onCreate ran without a context, and in that
                            // case the choice is neither saved nor applied.
                            if (share != null) {
                                share.putSortSong(type);
                                // The list is sorted in place and then redrawn, so the order on
                                // screen matches the order later handed to playback.
                                sortList(type, arrSong);
                                songAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    sortDialog.show();
                } else Toast.makeText(getContext(), "Not Song", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Position 0 is the header, so tapping the third song gives position 3 and playback starts
        // at index 2. Random is turned off so playback begins at exactly that song.
        if (position > 0) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null && arrSong.size() > 0) {
                MusicApp myApp = (MusicApp) mainActivity.getApplication();
                myApp.random = false;
                myApp.resetArr(arrSong);
                myApp.setPos(position - 1);
                mainActivity.startSong();
            } else Toast.makeText(getContext(), "Not Song", Toast.LENGTH_SHORT).show();
        }
    }
}
