/*
 * Songs tab showing every song in the saved sort order, with Play and Shuffle buttons in a header.
 * setArrSong must run before onCreate. It sorts the given list and, for six or more songs, keeps
 * only the first five in arrSong and the full list in arrAll. onCreate then appends the rest 400
 * ms later, once the adapter exists. Play, Shuffle and item taps all hand arrSong to MusicApp as
 * the queue, and the sort dialog re-sorts arrSong in place.
 */
package com.zenbetia.os13.imusic.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class SongFragment extends BaseFragment {

    private SongAdapter songAdapter;
    private Share share;
    private ArrayList<ItemSong> arrSong;
    /**
     * Set only when there are six or more songs; onCreate checks it to decide whether to append
     * the rest.
     */
    private ArrayList<ItemSong> arrAll;

    /**
     * For 20 songs, arrSong gets indices 0 to 4 and arrAll keeps all 20, and onCreate later
     * appends indices 5 to 19. For 5 songs or fewer, arrSong is the very list passed in and arrAll
     * stays null. The passed list is sorted in place.
     */
    void setArrSong(Context context, ArrayList<ItemSong> arr) {
        share = new Share(context);
        int type = share.getSortSong();
        sortList(type, arr);
        if (arr.size() < 6) {
            arrSong = arr;
        } else {
            arrSong = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                arrSong.add(arr.get(i));
            }
            this.arrAll = arr;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isListView = true;

        if (arrAll != null) {
            // The append runs only if songAdapter already exists at that moment, and it grows the
            // same list the adapter was given.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (songAdapter != null) {
                        for (int i = 5; i < arrAll.size(); i++) {
                            arrSong.add(arrAll.get(i));
                        }
                        songAdapter.notifyDataSetChanged();
                    }
                }
            }, 400);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvRight.setText(getString(R.string.sort));
        tvRight.setVisibility(View.VISIBLE);

        // The header occupies list position 0, so onItemClick subtracts one before using the
        // position.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_song, null);
        int padding = (int) getResources().getDimension(R.dimen._15sdp);
        headerView.setPadding(padding, 0, padding, 0);
        View llPlay = headerView.findViewById(R.id.ll_play);
        llPlay.setOnClickListener(this);
        View llShuffle = headerView.findViewById(R.id.ll_shuffle);
        llShuffle.setOnClickListener(this);
        lv.addHeaderView(headerView);

        if (getContext() != null) {
            songAdapter = new SongAdapter(getContext(), R.layout.item_song_album, arrSong, false);
            lv.setAdapter(songAdapter);
        }

        if (dark) {
            TextView tvTitleBig = headerView.findViewById(R.id.tv_title_big);
            tvTitleBig.setTextColor(Color.WHITE);

            llPlay.setBackgroundResource(R.drawable.sel_layout_play_dark);
            llShuffle.setBackgroundResource(R.drawable.sel_layout_play_dark);
        }
    }

    /**
     * Type 3 sorts by date and type 2 by artist. Any other value, including 1, sorts by title.
     */
    private void sortList(int type, ArrayList<ItemSong> arr) {
        if (type == 3) {
            OtherUntil.sortDateSong(arr);
        } else if (type == 2) {
            OtherUntil.sortArtistSong(arr);
        } else {
            OtherUntil.sortTitleSong(arr);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.ll_play || id == R.id.ll_shuffle) {
            // Checks the list currently shown, which may still hold only the first five songs if
            // the delayed append has not run yet.
            if (arrSong.size() == 0) {
                Toast.makeText(getContext(), "Empty", Toast.LENGTH_SHORT).show();
            } else {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    MusicApp musicApp = (MusicApp) mainActivity.getApplication();
                    // The same handler serves both buttons. Only the random flag differs, and no
                    // start position is set.
                    musicApp.random = view.getId() == R.id.ll_shuffle;
                    musicApp.resetArr(arrSong);
                    mainActivity.startSong();
                }
            }
        } else if (id == R.id.tv_right) {
            if (getContext() != null) {
                SortDialog sortDialog = new SortDialog(getContext(), new int[]{1, 2, 3}, new SortDialog.SortResult() {
                    @Override
                    public void sort(int type) {
                        if (share != null) {
                            share.putSortSong(type);
                            // Sorts arrSong, the list the adapter shows, not arrAll.
                            sortList(type, arrSong);
                            songAdapter.notifyDataSetChanged();
                        }
                    }
                });
                sortDialog.show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
        // For example, tapping position 3 sets the queue position to 2, the third song in arrSong.
        if (i > 0) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                MusicApp musicApp = (MusicApp) mainActivity.getApplication();
                musicApp.random = false;
                musicApp.resetArr(arrSong);
                musicApp.setPos(i - 1);
                mainActivity.startSong();
            }
        }
    }
}
