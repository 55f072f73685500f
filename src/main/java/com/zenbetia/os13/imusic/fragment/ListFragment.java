/*
 * Shows one album or playlist as a list: a header with name, artist and cover, the songs, and a
 * footer with the song count and total length. setItemAlbum must run before onCreate, which reads
 * the album. To open quickly, only the first five songs are placed in the list at first, and the
 * rest are appended 400 ms later. The header's more button and the edit button act on the album,
 * and the results of the playlist screens are written back to the playlists stored in Share. A
 * "action_update" or "action_delete_album" broadcast then makes the library screen refresh.
 */
package com.zenbetia.os13.imusic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbetia.os13.imusic.ChoosePlaylistActivity;
import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.MusicApp;
import com.zenbetia.os13.imusic.NewPlaylistActivity;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.adapter.SongAdapter;
import com.zenbetia.os13.imusic.dialog.DeleteDialog;
import com.zenbetia.os13.imusic.dialog.DoneDialog;
import com.zenbetia.os13.imusic.dialog.MoreDialog;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.ReadSong;
import com.zenbetia.os13.imusic.until.Share;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ListFragment extends BaseFragment {
    private TextView tvName, tvArtist, tvNumSong;
    private ImageView imAlbum;
    /**
     * arrSong is the list the adapter shows, and it is also the list handed to the player and to
     * the playlist actions.
     */
    private ArrayList<ItemSong> arrSong;
    private ItemAlbum itemAlbum;
    private SongAdapter songAdapter;

    /**
     * set theo album
     *
     * @param itemAlbum
     */
    public void setItemAlbum(ItemAlbum itemAlbum) {
        this.itemAlbum = itemAlbum;
        if (itemAlbum.getArrSong() != null) {
            // Up to five songs, arrSong is the album's own list object. From six songs on, it is a
            // new list with the first five. For example, with 12 songs arrSong starts with songs 0
            // to 4.
            if (itemAlbum.getArrSong().size() < 6) arrSong = itemAlbum.getArrSong();
            else {
                arrSong = new ArrayList<>();
                for (int i = 0; i < 5; i++) {
                    arrSong.add(itemAlbum.getArrSong().get(i));
                }
            }
        } else arrSong = new ArrayList<>();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isListView is a BaseFragment field and is set here before the album check, which may
        // return early.
        isListView = true;

        // With fewer than six songs, arrSong already holds them all, so there is nothing to
        // append.
        if (itemAlbum.getArrSong() == null || itemAlbum.getArrSong().size() < 6) return;
        // After 400 ms the remaining songs are appended from index 5. With 12 songs, indices 5 to
        // 11 are added, giving 12 rows. This happens only if the adapter exists by then.
        new Handler().postDelayed(() -> {
            if (songAdapter != null) {
                for (int i = 5; i < itemAlbum.getArrSong().size(); i++) {
                    arrSong.add(itemAlbum.getArrSong().get(i));
                }
                songAdapter.notifyDataSetChanged();
            }
        }, 400);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.header_album, null);
        tvName = v.findViewById(R.id.tv_name_album);
        tvArtist = v.findViewById(R.id.tv_artist_album);
        imAlbum = v.findViewById(R.id.im_album);

        Share share = new Share(getContext());
        boolean dark = share.getDark();
        if (dark) tvName.setTextColor(Color.WHITE);

        v.findViewById(R.id.im_more_album).setOnClickListener(this);
        // The header and footer are added before setAdapter, so the header is position 0 and the
        // footer follows the songs.
        lv.addHeaderView(v);
        View footer = LayoutInflater.from(getContext()).inflate(R.layout.footer_album, null);
        tvNumSong = footer.findViewById(R.id.tv_footer);
        lv.addFooterView(footer);
        // update runs before the adapter exists, so its notifyDataSetChanged is skipped on this
        // first call.
        update();

        /**
         * update layout
         */
        boolean isAlbum = itemAlbum.getAlbumId() > 0;
        // A positive album id means a real album. Zero or negative means a playlist, which gets
        // the Edit button and, in delete, the playlist handling.
        if (!isAlbum) {
            tvRight.setText(getString(R.string.edit));
            tvRight.setVisibility(View.VISIBLE);
        }
        if (getContext() != null) {
            songAdapter = new SongAdapter(getContext(), R.layout.item_song_album, arrSong, isAlbum);
            lv.setAdapter(songAdapter);
        }
    }

    private void update() {
        if (itemAlbum.getName() != null && !itemAlbum.getName().isEmpty()) {
            tvName.setText(itemAlbum.getName());
        }
        if (itemAlbum.getArtist() != null && !itemAlbum.getArtist().isEmpty()) {
            tvArtist.setText(itemAlbum.getArtist());
        }

        // The cover is loaded by album id, and the dark setting is passed along for the image
        // load.
        ReadSong.getImageAlbum(imAlbum.getContext(), itemAlbum.getAlbumId(), imAlbum, new Share(imAlbum.getContext()).getDark());
        if (itemAlbum.getArrSong() != null) {
            // The footer shows the total of getDru over the album's songs, divided by 60 with
            // integer division. For example, values of 200 and 250 give 450, shown as 7 minute.
            long time = 0;
            for (ItemSong itemSong : itemAlbum.getArrSong()) {
                time += itemSong.getDru();
            }
            tvNumSong.setText(itemAlbum.getArrSong().size() + " " + "songs" + ", " + (time / 60) + " " + "minute");
        }
        if (songAdapter != null) songAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.im_more_album:
                if (getContext() != null) {
                    // The dialog reports which option was picked by view id, and each case handles
                    // one option.
                    MoreDialog moreDialog = new MoreDialog(getContext(), itemAlbum, arrSong, id -> {
                        switch (id) {
                            case R.id.im_play_more_album:
                                playSong(0);
                                break;
                            case R.id.rl_top_list:
                            case R.id.rl_down_list:
                                showDialogDone();
                                MainActivity activity = (MainActivity) getActivity();
                                if (activity != null) {
                                    ((MusicApp) activity.getApplication()).addSong(arrSong, id == R.id.rl_top_list);
                                    activity.updateViewPlaying();
                                }
                                break;
                            case R.id.rl_delete:
                                delete(getContext());
                                break;
                            case R.id.rl_add_list:
                                // Request code 2 sends the chosen playlist id back to the else
                                // branch of onActivityResult.
                                startActivityForResult(new Intent(getContext(), ChoosePlaylistActivity.class), 2);
                                break;
                            case R.id.rl_like:
                                showDialogDone();
                                break;
                        }
                    });
                    moreDialog.show();
                }
                break;

            case R.id.tv_right:
                Intent it = new Intent(getContext(), NewPlaylistActivity.class);
                // The whole album, songs included, goes to the editor as JSON under "data". The
                // edited copy comes back with request code 1.
                it.putExtra("data", new Gson().toJson(itemAlbum));
                startActivityForResult(it, 1);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Position 0 is the header, so song i sits at position i + 1. The footer, at
        // arrSong.size() + 1, fails the upper bound and is ignored.
        if (position > 0 && position <= arrSong.size()) playSong(position - 1);
    }

    /**
     * play cac`h mo app chon vi tri bat dau
     *
     * @param pos
     */
    private void playSong(int pos) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            MusicApp app = ((MusicApp) activity.getApplication());
            // The queue is replaced before the start position is set, so pos indexes into arrSong.
            app.random = false;
            app.resetArr(arrSong);
            app.setPos(pos);
            activity.startSong();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                /**
                 * update list tu edit
                 */
                String txt = data.getStringExtra("data");
                if (txt != null && !txt.isEmpty()) {
                    Type type = new TypeToken<ItemAlbum>() {
                    }.getType();
                    ItemAlbum itemAlbumTemp = new Gson().fromJson(txt, type);
                    if (itemAlbumTemp != null) {
                        // arrSong is refilled in place rather than replaced, because the adapter
                        // keeps a reference to this same list.
                        arrSong.clear();
                        arrSong.addAll(itemAlbumTemp.getArrSong());
                        itemAlbum = itemAlbumTemp;
                        update();

                        if (getContext() != null) {
                            Share share = new Share(getContext());
                            ArrayList<ItemAlbum> temp = share.getPlayList();
                            if (temp != null) {
                                // The edited playlist replaces the stored entry with the same id
                                // at the same index. Nothing is added when no id matches, yet the
                                // list is still saved and the broadcast still sent.
                                for (int i = 0; i < temp.size(); i++) {
                                    if (temp.get(i).getAlbumId() == itemAlbum.getAlbumId()) {
                                        temp.remove(i);
                                        temp.add(i, itemAlbum);
                                        break;
                                    }
                                }
                                share.putPlaylist(temp);
                                // The broadcast makes the library screen reload its playlists from
                                // Share.
                                getContext().sendBroadcast(new Intent("action_update"));
                            }
                        }
                    }
                }
            } /**
             * add list 2 and resume
             **/
            else {
                showDialogDone();
                // An id of 0 means no playlist came back. This check comes after the done dialog
                // has already been shown.
                long id = data.getLongExtra("data", 0);
                if (id == 0 || getContext() == null) return;
                Share share = new Share(getContext());
                ArrayList<ItemAlbum> temp = share.getPlayList();
                for (ItemAlbum itemAlbumTemp : temp) {
                    if (itemAlbumTemp.getAlbumId() != id) continue;
                    // All of this list's songs are added to the chosen playlist, which is then
                    // saved. The loop breaks right away, so only the first match is changed.
                    itemAlbumTemp.addArrSong(arrSong);
                    share.putPlaylist(temp);
                    getContext().sendBroadcast(new Intent("action_update"));
                    break;
                }
            }
        }
    }

    private void delete(@NonNull Context context) {
        // This is the same test as in onViewCreated, inverted: ids of zero or below are playlists
        // and the rest are albums. The label is passed to the dialog.
        String type = itemAlbum.getAlbumId() <= 0 ? "Playlist" : "Album";
        DeleteDialog deleteDialog = new DeleteDialog(context, type, () -> {
            showDialogDone();
            /**
             * xu ly xoa playlist
             */
            if (itemAlbum.getAlbumId() <= 0) {
                Share share = new Share(context);
                ArrayList<ItemAlbum> temp = share.getPlayList();
                if (temp == null) return;
                // The break right after remove stops the for-each before its iterator moves on,
                // which would throw ConcurrentModificationException once the list has changed.
                for (ItemAlbum itemAlbumTemp : temp) {
                    if (itemAlbumTemp.getAlbumId() == itemAlbum.getAlbumId()) {
                        temp.remove(itemAlbumTemp);
                        break;
                    }
                }
                share.putPlaylist(temp);
                if (getActivity() != null) {
                    getActivity().sendBroadcast(new Intent("action_update"));
                    getActivity().onBackPressed();
                }
            } /**
             * xu ly xoa album
             */
            else {
                ReadSong.deleteAlbum(context, itemAlbum.getAlbumId());
                MainActivity activity = (MainActivity) getActivity();
                if (activity == null) return;
                // The album's songs leave the library list too, so screens opened later skip them.
                ArrayList<ItemSong> songs = activity.getArrSong();
                // Removing from the end keeps the indices not yet checked valid after each
                // removal.
                for (int i = songs.size() - 1; i >= 0; i--) {
                    if (songs.get(i).getAlbumId() == itemAlbum.getAlbumId()) songs.remove(i);
                }
                for (ItemAlbum itemAlbumTemp : activity.getArrAlbum()) {
                    if (itemAlbumTemp.getAlbumId() != itemAlbum.getAlbumId()) continue;
                    // As with playlists, the break below must follow this remove inside the
                    // for-each. The broadcast lets the library grid redraw without the album.
                    activity.getArrAlbum().remove(itemAlbumTemp);
                    activity.sendBroadcast(new Intent("action_delete_album"));
                    activity.onBackPressed();
                    break;
                }
            }
        });
        deleteDialog.show();
    }

    private void showDialogDone() {
        if (getContext() != null) {
            DoneDialog doneDialog = new DoneDialog(getContext());
            doneDialog.show();
        }
    }
}
