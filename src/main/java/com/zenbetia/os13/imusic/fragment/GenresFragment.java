/*
 * Lists genre names under a large bold title and opens a song list for the genre that is tapped.
 * The names must be set through setArrGenres before the view is built, because onViewCreated gives
 * them to the adapter and onItemClick reads from them. The list view comes from BaseFragment. A
 * tap asks MainActivity for that genre's songs and pushes a new SongFragment.
 */
package com.zenbetia.os13.imusic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.adapter.GenresAdapter;
import com.zenbetia.os13.imusic.text.TextBold2;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class GenresFragment extends BaseFragment {
    private ArrayList<String> arrGenres;

    /**
     * Call this before the fragment's view is created. The list is stored as it is given and is
     * not copied here.
     */
    public void setArrGenres(ArrayList<String> arrGenres) {
        this.arrGenres = arrGenres;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This flag is set in onCreate so it is in place before the base class builds the view.
        isListView = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextBold2 tvTitle = new TextBold2(getContext());
        tvTitle.setText(getString(R.string.genres));
        Share share = new Share(getContext());
        // Uses white text in dark mode and black otherwise, matching the stored theme setting.
        if (share.getDark()) {
            tvTitle.setTextColor(Color.WHITE);
        } else {
            tvTitle.setTextColor(Color.BLACK);
        }
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tvTitle.setPadding((int) getResources().getDimension(R.dimen._15sdp), 0, 0, 0);
        // The header takes position 0, so every genre row sits one position after its index in
        // arrGenres.
        lv.addHeaderView(tvTitle);
        lv.setDividerHeight(0);
        lv.setAdapter(new GenresAdapter(view.getContext(), R.layout.item_genres, arrGenres));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Taps on the header are skipped. For example, position 2 picks arrGenres index 1, which
        // is the second genre.
        if (position > 0) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                String genres = arrGenres.get(position - 1);
                SongFragment songFragment = new SongFragment();
                // MainActivity supplies the songs for the chosen genre name. The back label reads
                // Genres so the song screen points back to this list.
                songFragment.setArrSong(mainActivity, mainActivity.getSongGenres(genres));
                songFragment.setTitle(getString(R.string.songs));
                songFragment.setTvBack(getString(R.string.genres));
                mainActivity.showFragment(songFragment, true, true);
            }
        }
    }
}
