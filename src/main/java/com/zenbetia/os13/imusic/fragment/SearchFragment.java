/*
 * Searches the song list taken from MainActivity, filtering as the user types and playing the
 * tapped result. onCreate copies the activity's songs and reads the dark flag. onViewCreated
 * applies the theme and attaches the adapter, and it registers this fragment as both text watcher
 * and click listener. Each edit passes the lowercased query to SongSearchAdapter.filter. A tap
 * hands the adapter's filtered list to MusicApp as the new play queue.
 */
package com.zenbetia.os13.imusic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.MusicApp;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.adapter.SongSearchAdapter;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements TextWatcher, AdapterView.OnItemClickListener {

    private ArrayList<ItemSong> arrSong;
    private boolean dark;

    private SongSearchAdapter songSearchAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            // A separate copy is made, so the adapter works on its own list rather than on the
            // activity's list.
            arrSong = new ArrayList<>(mainActivity.getArrSong());
        }
        // Read once here and applied only when the view is built.
        dark = new Share(getContext()).getDark();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (dark) {
            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setTextColor(Color.WHITE);

            View vBg = view.findViewById(R.id.ll_bg);
            vBg.setBackgroundColor(Color.BLACK);
        }
        EditText edt_search = view.findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(this);

        if (getContext() != null) {
            songSearchAdapter = new SongSearchAdapter(getContext(), R.layout.item_song_search, arrSong, dark);
            ListView lv = view.findViewById(R.id.lv);
            lv.setDividerHeight(0);
            lv.setAdapter(songSearchAdapter);
            lv.setOnItemClickListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        if (songSearchAdapter != null) {
            // The query is lowercased before filtering; an empty field passes an empty string.
            songSearchAdapter.filter(charSequence.toString().toLowerCase());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * No header is added to this list, so position i indexes getArrFilter() directly. The queue is
     * replaced before setPos, so the position refers to the filtered results, not to the full song
     * list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            MusicApp musicApp = (MusicApp) mainActivity.getApplication();
            musicApp.random = false;
            musicApp.resetArr(songSearchAdapter.getArrFilter());
            musicApp.setPos(i);
            mainActivity.startSong();
        }
    }
}
