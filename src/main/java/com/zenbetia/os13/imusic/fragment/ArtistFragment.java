/*
 * Lists artists under a large title and opens a song list for the tapped artist. With ten artists
 * or fewer, the activity's own list is shown directly. With more, only the first ten appear at
 * once, and the rest are appended 400 ms later through a Handler. A tap filters the activity's
 * songs by that artist's id and opens a SongFragment.
 */
package com.zenbetia.os13.imusic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.Nullable;

import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.adapter.ArtistAdapter;
import com.zenbetia.os13.imusic.item.ItemArtist;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.text.TextBold2;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class ArtistFragment extends BaseFragment {

    private ArrayList<ItemArtist> arrArtist;
    private ArtistAdapter artistAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the base view is built, so BaseFragment creates a ListView.
        isListView = true;

        final MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // Fewer than 11 means at most ten, so the whole list is used without copying.
            if (mainActivity.getArrArtist().size() < 11) {
                arrArtist = mainActivity.getArrArtist();
            } else {
                // Show the first artists at once, add the rest after a short delay
                arrArtist = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    arrArtist.add(mainActivity.getArrArtist().get(i));
                }

                // The no-argument Handler posts to the looper of the thread running onCreate.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The remaining artists are appended only if the adapter exists by then,
                        // and since the adapter shares arrArtist, notifying it shows them.
                        if (artistAdapter != null) {
                            for (int i = 10; i < mainActivity.getArrArtist().size(); i++) {
                                arrArtist.add(mainActivity.getArrArtist().get(i));
                            }

                            artistAdapter.notifyDataSetChanged();
                        }
                    }
                }, 400);
            }
        }

        // Without an activity, the list is left empty rather than null for later readers of
        // arrArtist.
        if (arrArtist == null) {
            arrArtist = new ArrayList<>();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextBold2 tvTitle = new TextBold2(getContext());
        tvTitle.setText(getString(R.string.artist));

        // Dark mode is read from Share here, and the title is black otherwise.
        Share share = new Share(getContext());
        if (share.getDark()) {
            tvTitle.setTextColor(Color.WHITE);
        } else {
            tvTitle.setTextColor(Color.BLACK);
        }

        // The title uses 30 sp text with a left padding of the _15sdp dimension.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tvTitle.setPadding((int) getResources().getDimension(R.dimen._15sdp), 0, 0, 0);
        lv.addHeaderView(tvTitle);

        lv.setDividerHeight(0);

        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity == null) {
            return;
        }

        artistAdapter = new ArtistAdapter(mainActivity, R.layout.item_artist, arrArtist);
        lv.setAdapter(artistAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);

        // Position 0 is the title header, so position 1 maps to artist index 0.
        if (position > 0) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity == null) {
                return;
            }

            ArrayList<ItemSong> arrSong = new ArrayList<>();

            for (ItemSong song : mainActivity.getArrSong()) {

                // This indexes the activity's full artist list, which matches arrArtist position
                // for position because arrArtist copies its items in the same order.
                if (song.getArtistId() == mainActivity.getArrArtist().get(position - 1).getArtistId()) {
                    arrSong.add(song);
                }
            }

            SongFragment songFragment = new SongFragment();
            songFragment.setArrSong(mainActivity, arrSong);
            // The new fragment shows the songs title, with a back label naming this screen.
            songFragment.setTitle(getString(R.string.songs));
            songFragment.setTvBack(getString(R.string.artist));

            mainActivity.showFragment(songFragment, true, true);
        }
    }
}
