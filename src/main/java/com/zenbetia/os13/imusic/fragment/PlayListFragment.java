/*
 * Shows the saved playlists as a list whose first adapter row is an empty slot for creating a new
 * playlist, under a bold title header. initArr rebuilds the list from Share, puts a null at index
 * 0 and applies the saved sort order. Any "action_update" broadcast, including the one this
 * fragment sends after saving, runs that rebuild again and refreshes the adapter. A playlist
 * created in NewPlaylistActivity comes back as JSON. It is appended, sorted, saved without index 0
 * and then broadcast. The receiver is registered in onCreate and unregistered in onDestroy, both
 * through the fragment's context.
 */
package com.zenbetia.os13.imusic.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.NewPlaylistActivity;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.adapter.PlaylistAdapter;
import com.zenbetia.os13.imusic.dialog.SortDialog;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.text.TextBold2;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PlayListFragment extends BaseFragment {

    /**
     * Backing list handed to PlaylistAdapter; index 0 holds null for the "new playlist" row and
     * the stored playlists follow.
     */
    private ArrayList<ItemAlbum> arrList;
    private PlaylistAdapter playlistAdapter;
    private Share share;

    /**
     * Rebuilds from Share on every "action_update"; this is also how the list refreshes after
     * onActivityResult saves a new playlist.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initArr();
            playlistAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isListView = true;
        if (getContext() != null) {
            share = new Share(getContext());
        }
        initArr();
        if (getContext() != null) {
            getContext().registerReceiver(receiver, new IntentFilter("action_update"));
        }
    }

    private void initArr() {
        // The list instance given to the adapter is cleared and refilled rather than replaced, so
        // notifyDataSetChanged afterwards works on the list the adapter was constructed with.
        if (arrList == null) {
            arrList = new ArrayList<>();
        } else {
            arrList.clear();
        }
        if (share != null) {
            ArrayList<ItemAlbum> listPl = share.getPlayList();
            if (listPl != null) {
                arrList.addAll(listPl);
            }
        }
        arrList.add(0, null);// placeholder for the "new playlist" row
        sortList(share.getSortPlaylist());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvRight.setText(getString(R.string.sort));
        tvRight.setVisibility(View.VISIBLE);

        TextBold2 tv = new TextBold2(getContext());
        tv.setText(getString(R.string.playlist));
        if (dark) {
            tv.setTextColor(Color.WHITE);
        } else {
            tv.setTextColor(Color.BLACK);
        }
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        tv.setPadding((int) getResources().getDimension(R.dimen._15sdp), 0, 0, 0);
        // The header takes list position 0, which is why onItemClick shifts positions by one
        // before indexing arrList.
        lv.addHeaderView(tv);

        if (getContext() != null) {
            playlistAdapter = new PlaylistAdapter(getContext(), R.layout.item_playlist, arrList, dark);
            lv.setAdapter(playlistAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
        // Position 0 is the header. Position 1 maps to arrList index 0, the null slot. Position 3,
        // for example, opens arrList.get(2), the second stored playlist.
        if (i > 0) {
            if (i == 1) {// add new playlist
                Intent intent = new Intent(getContext(), NewPlaylistActivity.class);
                // Request code 1 is the only one onActivityResult handles.
                startActivityForResult(intent, 1);
            } else {
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    ListFragment listFragment = new ListFragment();
                    listFragment.setTvBack(getString(R.string.playlist));
                    listFragment.setItemAlbum(arrList.get(i - 1));
                    mainActivity.showFragment(listFragment, true, true);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String json = data.getStringExtra("data");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<ItemAlbum>() {
                }.getType();
                ItemAlbum item = new Gson().fromJson(json, type);

                if (item != null) {
                    // The new item is added to the shown list, but the visible refresh comes from
                    // the broadcast below.
                    arrList.add(item);
                    sortList(share.getSortPlaylist());
                    if (share != null) {
                        // A copy is made so that dropping index 0 before saving leaves the list
                        // the adapter shows untouched.
                        ArrayList<ItemAlbum> arr = new ArrayList<>(arrList);
                        arr.remove(0);
                        share.putPlaylist(arr);
                        if (getContext() != null) {
                            getContext().sendBroadcast(new Intent("action_update"));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (getContext() != null) {
            if (view.getId() == R.id.tv_right) {
                // Only sort types 1 and 3 are offered here. The choice is stored first, so later
                // rebuilds in initArr sort the same way.
                SortDialog sortDialog = new SortDialog(getContext(), new int[]{1, 3}, new SortDialog.SortResult() {
                    @Override
                    public void sort(int type) {
                        if (share != null) {
                            share.putSortPlaylist(type);
                            sortList(type);
                            playlistAdapter.notifyDataSetChanged();
                        }
                    }
                });
                sortDialog.show();
            }
        }
    }

    /**
     * Any type other than 1 or 3 leaves the current order unchanged.
     */
    private void sortList(int type) {
        if (type == 1) {
            OtherUntil.sortTitle(arrList);
        } else if (type == 3) {
            OtherUntil.sortDate(arrList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            getContext().unregisterReceiver(receiver);
        }
    }
}
