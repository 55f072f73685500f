/*
 * Shows albums in a two-column grid under a header with play and shuffle buttons, plus a sort
 * button. The caller supplies albums through setArrAlbum before the fragment is created, and
 * onCreate sorts them by the order saved in Share. Tapping an album collects its songs from the
 * activity's full song list, caches them on the album and opens a ListFragment. Play or shuffle
 * queues the songs of every shown album in grid order and starts playback.
 */
package com.zenbetia.os13.imusic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.MusicApp;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.adapter.LibraryAdapter;
import com.zenbetia.os13.imusic.dialog.SortDialog;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class AlbumFragment extends BaseFragment {


    private LibraryAdapter libraryAdapter;
    private ArrayList<ItemAlbum> arrAlbum;
    private Share share;

    /**
     * Copies the given list, keeping only albums with a positive id; it must run before onCreate,
     * which sorts this copy.
     */
    void setArrAlbum(ArrayList<ItemAlbum> arrAlbum) {

        this.arrAlbum = new ArrayList<>();

        for (ItemAlbum item : arrAlbum) {
            if (item.getAlbumId() > 0) {
                this.arrAlbum.add(item);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the base view is built, so BaseFragment creates the grid instead of a list.
        isListView = false;

        if (getContext() == null) {
            return;
        }

        share = new Share(getContext());
        // Saved code 1 orders by title and 2 by artist; any other value leaves the order as given.
        sortList(share.getSortAlbum());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvRight.setText(getString(R.string.sort));
        tvRight.setVisibility(View.VISIBLE);

        // The header holds the big title and the play and shuffle buttons, and this fragment
        // handles their clicks.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.header_song, null);
        TextView tvTitle = v.findViewById(R.id.tv_title_big);
        tvTitle.setText(getString(R.string.album));

        v.findViewById(R.id.ll_play).setOnClickListener(this);
        v.findViewById(R.id.ll_shuffle).setOnClickListener(this);

        gv.addHeaderView(v);

        if (getContext() != null) {
            // The adapter shares arrAlbum, so a later re-sort needs only notifyDataSetChanged.
            libraryAdapter = new LibraryAdapter(getContext(), R.layout.item_library, arrAlbum);
            gv.setAdapter(libraryAdapter);
        }

        if (dark) {
            ((TextView) v.findViewById(R.id.tv_title_big)).setTextColor(Color.WHITE);
            v.findViewById(R.id.ll_play).setBackgroundResource(R.drawable.sel_layout_play_dark);
            v.findViewById(R.id.ll_shuffle).setBackgroundResource(R.drawable.sel_layout_play_dark);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);

        // Grid header takes the first two positions
        if (position > 1) {
            // Position 2 maps to arrAlbum index 0, and position 5 to index 3.
            MainActivity mainActivity = (MainActivity) getActivity();

            if (mainActivity == null) {
                return;
            }

            ListFragment fragment = new ListFragment();
            fragment.setTvBack(getString(R.string.album));

            // Songs are gathered once per album and stored on the item, so later taps reuse the
            // cached list.
            if (arrAlbum.get(position - 2).getArrSong() == null) {
                ArrayList<ItemSong> arrSong = new ArrayList<>();
                for (ItemSong s : mainActivity.getArrSong()) {
                    if (s.getAlbumId() == arrAlbum.get(position - 2).getAlbumId()) {
                        arrSong.add(s);
                    }
                }

                arrAlbum.get(position - 2).setArrSong(arrSong);
            }

            fragment.setItemAlbum(arrAlbum.get(position - 2));

            mainActivity.showFragment(fragment, true, true);
        }
    }

    private void sortList(int sort) {
        if (sort == 1) {
            OtherUntil.sortTitle(arrAlbum);
        } else if (sort == 2) {
            OtherUntil.sortArtist(arrAlbum);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.ll_play || id == R.id.ll_shuffle) {

            // An empty album list shows a short toast and starts nothing.
            if (arrAlbum.size() == 0) {
                Toast.makeText(getContext(), "Empty", Toast.LENGTH_SHORT).show();
                return;
            }

            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity == null) {
                return;
            }
            ArrayList<ItemSong> arrSong = new ArrayList<>();
            // Songs are taken album by album in the current sorted order, so every song of the
            // first album comes before any of the second.
            for (ItemAlbum itemAlbum : arrAlbum) {
                for (ItemSong song : mainActivity.getArrSong()) {
                    if (itemAlbum.getAlbumId() == song.getAlbumId()) {
                        arrSong.add(song);
                    }
                }
            }

            MusicApp musicApp = (MusicApp) mainActivity.getApplication();
            // The shuffle flag is set on the app before the queue is reset and playback starts.
            musicApp.random = v.getId() == R.id.ll_shuffle;
            musicApp.resetArr(arrSong);
            mainActivity.startSong();
        } else if (id == R.id.tv_right) {

            if (getContext() == null) {
                return;
            }

            // Only title (1) and artist (2) are offered; the chosen code is saved, applied to the
            // list and the grid is redrawn.
            SortDialog sortDialog = new SortDialog(getContext(), new int[]{1, 2}, new SortDialog.SortResult() {
                @Override
                public void sort(int idResource) {
                    if (share != null) {
                        share.putSortAlbum(idResource);
                        sortList(idResource);
                        libraryAdapter.notifyDataSetChanged();
                    }
                }
            });
            sortDialog.show();
        }
    }
}
