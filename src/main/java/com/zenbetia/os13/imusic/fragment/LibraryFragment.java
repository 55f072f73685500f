/*
 * Builds the library home screen: a grid of albums under a header of category rows, with the
 * header styled for the dark theme when that setting is on. onCreate reads the theme and registers
 * a receiver, and onViewCreated then builds the header and grid from the activity's album list.
 * Taps on a category open the matching screen through MainActivity.showFragment, and a tap on an
 * album opens its song list. The receiver reloads playlists or just redraws the grid when another
 * screen broadcasts "action_update" or "action_delete_album", and onDestroy unregisters it.
 */
package com.zenbetia.os13.imusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.kha.crop.NativeView;
import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.adapter.LibraryAdapter;
import com.zenbetia.os13.imusic.custom.HeaderGridView;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class LibraryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private LibraryAdapter libraryAdapter;
    /**
     * flagShowTitle records whether the small top title has faded in, so the scroll listener
     * animates only on a change. dark is read from Share in onCreate.
     */
    private boolean flagShowTitle, dark;
    private NativeView nativeView;
    private TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_library, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.tv_title_small);
        HeaderGridView gvLib = view.findViewById(R.id.gv);
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_library, null);

        // The two arrays are paired by index: arrId[i] is the tappable row and arrIconId[i] is its
        // icon, so both must keep the same length and order.
        int[] arrId = {R.id.ll_list, R.id.ll_artist, R.id.ll_album, R.id.ll_song, R.id.ll_favorites, R.id.ll_composer, R.id.ll_genres};
        int[] arrIconId = {R.id.im_n_1, R.id.im_n_2, R.id.im_n_3, R.id.im_n_4, R.id.im_n_5, R.id.im_n_6, R.id.im_n_7};
        for (int i = 0; i < arrId.length; i++) {
            ImageView imIcon = header.findViewById(arrIconId[i]);
            View ll = header.findViewById(arrId[i]);
            ll.setOnClickListener(this);
            // dark is already set here because onCreate runs before onViewCreated.
            if (dark) {
                ll.setBackgroundColor(Color.BLACK);
                imIcon.setColorFilter(getResources().getColor(R.color.divider_dark));
            }
        }
        if (dark) {
            ((TextView) header.findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            ((TextView) header.findViewById(R.id.tv_re)).setTextColor(Color.WHITE);
            tvTitle.setTextColor(Color.WHITE);
            view.findViewById(R.id.ll_bg).setBackgroundColor(Color.BLACK);
        }

        // The header goes in before the adapter is set, so the header rows come before the album
        // cells.
        gvLib.addHeaderView(header);
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // The adapter holds the activity's own album list rather than a copy, so the
            // receiver's edits to that list show after notifyDataSetChanged.
            libraryAdapter = new LibraryAdapter(activity, R.layout.item_library, activity.getArrAlbum());
            gvLib.setAdapter(libraryAdapter);
        }
        nativeView = header.findViewById(R.id.nv);
        // The native view sits in the header, so when it reports a result the grid is redrawn to
        // lay out the changed header.
        nativeView.setNativeResult(() -> {
            if (libraryAdapter != null) libraryAdapter.notifyDataSetChanged();
        });

        gvLib.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires many times per gesture. The flag makes the fade-in run once, when
                // the top item scrolls out of view, and the fade-out run once, when item 0 becomes
                // the first visible item again.
                if (firstVisibleItem != 0 && !flagShowTitle) {
                    flagShowTitle = true;
                    OtherUntil.anim(tvTitle, android.R.anim.fade_in, false);
                } else if (firstVisibleItem == 0 && flagShowTitle) {
                    flagShowTitle = false;
                    OtherUntil.anim(tvTitle, android.R.anim.fade_out, true);
                }
            }
        });
        gvLib.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Every branch builds the target fragment, labels its back button "library", and
            // pushes it with showFragment.
            switch (view.getId()) {
                case R.id.ll_album:
                    // Albums, genres and composers show the empty-list toast when their list has
                    // no items. Artists and songs instead treat a null list as still loading.
                    if (activity.getArrAlbum().size() == 0) {
                        Toast.makeText(activity, getString(R.string.empty_list), Toast.LENGTH_SHORT).show();
                    } else {
                        AlbumFragment albumFragment = new AlbumFragment();
                        albumFragment.setTvBack(getString(R.string.library));
                        albumFragment.setTitle(getString(R.string.album));
                        albumFragment.setArrAlbum(activity.getArrAlbum());
                        activity.showFragment(albumFragment, true, true);
                    }
                    break;
                case R.id.ll_list:
                    PlayListFragment playListFragment = new PlayListFragment();
                    playListFragment.setTvBack(getString(R.string.library));
                    playListFragment.setTitle(getString(R.string.playlist));
                    activity.showFragment(playListFragment, true, true);
                    break;
                case R.id.ll_genres:
                    ArrayList<String> arrGenres = activity.getArrGenres();
                    if (arrGenres.size() == 0) {
                        Toast.makeText(activity, getString(R.string.empty_list), Toast.LENGTH_SHORT).show();
                    } else {
                        GenresFragment genresFragment = new GenresFragment();

                        genresFragment.setArrGenres(arrGenres);
                        genresFragment.setTitle(getString(R.string.genres));
                        genresFragment.setTvBack(getString(R.string.library));
                        activity.showFragment(genresFragment, true, true);
                    }
                    break;
                case R.id.ll_composer:
                    ArrayList<String> arrComposer = activity.getArrComposer();
                    if (arrComposer.size() == 0) {
                        Toast.makeText(activity, getString(R.string.empty_list), Toast.LENGTH_SHORT).show();
                    } else {
                        ComposerFragment composerFragment = new ComposerFragment();

                        composerFragment.setArrComposer(arrComposer);
                        composerFragment.setTitle(getString(R.string.composer));
                        composerFragment.setTvBack(getString(R.string.library));
                        activity.showFragment(composerFragment, true, true);
                    }
                    break;
                case R.id.ll_favorites:
                    FavoritesFragment favoritesFragment = new FavoritesFragment();
                    favoritesFragment.setTitle(getString(R.string.favorites));
                    favoritesFragment.setTvBack(getString(R.string.library));
                    activity.showFragment(favoritesFragment, true, true);
                    break;
                case R.id.ll_artist:
                    if (activity.getArrArtist() == null) {
                        Toast.makeText(activity, getString(R.string.loading), Toast.LENGTH_SHORT).show();
                    } else {
                        ArtistFragment artistFragment = new ArtistFragment();
                        artistFragment.setTvBack(getString(R.string.library));
                        artistFragment.setTitle(getString(R.string.artist));
                        activity.showFragment(artistFragment, true, true);
                    }
                    break;
                case R.id.ll_song:
                    if (activity.getArrSong() == null) {
                        Toast.makeText(activity, getString(R.string.loading), Toast.LENGTH_SHORT).show();
                    } else {
                        SongFragment songFragment = new SongFragment();
                        // The songs screen gets a new ArrayList, so adding or removing entries
                        // there leaves the activity's list unchanged.
                        songFragment.setArrSong(activity, new ArrayList<>(activity.getArrSong()));
                        songFragment.setTitle(getString(R.string.songs));
                        songFragment.setTvBack(getString(R.string.library));
                        activity.showFragment(songFragment, true, true);
                    }
                    break;
            }
        }
    }

    /**
     * phai + 2 cho header 2 header o header
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions 0 and 1 belong to the header, so only higher positions map to albums. For
        // example, position 2 opens album 0 and position 5 opens album 3.
        if (position > 1) {
            MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                if (activity.getArrSong() == null) {
                    Toast.makeText(activity, getString(R.string.loading), Toast.LENGTH_SHORT).show();
                } else {
                    ListFragment listFragment = new ListFragment();
                    listFragment.setTvBack(getString(R.string.library));

                    ItemAlbum itemAlbum = activity.getArrAlbum().get(position - 2);
                    // An album's song list is built only on its first tap, by collecting every
                    // song whose album id matches. It is then stored on the album, so later taps
                    // skip the scan.
                    if (itemAlbum.getArrSong() == null) {
                        ArrayList<ItemSong> temp = new ArrayList<>();
                        for (ItemSong itemSong : activity.getArrSong()) {
                            if (itemSong.getAlbumId() == itemAlbum.getAlbumId()) temp.add(itemSong);
                        }
                        itemAlbum.setArrSong(temp);
                    }
                    listFragment.setItemAlbum(activity.getArrAlbum().get(position - 2));
                    activity.showFragment(listFragment, true, true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes what onCreate set up: it frees the native view and unregisters the receiver
        // that onCreate registered.
        if (nativeView != null) nativeView.destroy();
        if (getContext() != null) getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flagShowTitle = false;
        if (getContext() != null) {
            // The receiver lives from onCreate to onDestroy, so it also catches broadcasts sent
            // while this fragment's view is not shown.
            IntentFilter filter = new IntentFilter("action_update");
            filter.addAction("action_delete_album");
            getContext().registerReceiver(receiver, filter);
            Share share = new Share(getContext());
            dark = share.getDark();
        }
    }

    /**
     * Both actions end in a grid redraw. Only "action_update" also reloads the playlists.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action == null) return;
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) return;
                if (action.equals("action_update")) {
                    // Playlists are stored with negative album ids. The loop walks backwards so
                    // that removing an entry does not shift the entries not yet checked.
                    for (int i = activity.getArrAlbum().size() - 1; i >= 0; i--) {
                        if (activity.getArrAlbum().get(i).getAlbumId() < 0)
                            activity.getArrAlbum().remove(i);
                    }
                    ArrayList<ItemAlbum> temp = new Share(context).getPlayList();
                    // The playlists saved in Share are passed to the activity through setArrAlbum.
                    // When none are stored, the list keeps only the real albums left by the loop
                    // above.
                    if (temp != null) activity.setArrAlbum(temp);
                }
                libraryAdapter.notifyDataSetChanged();
            }
        }
    };
}
