/*
 * Lets the user pick a playlist and hands its album id back to the caller as the "data" extra of a
 * RESULT_OK intent. Saved playlists come from Share, and the newest by date is shown in a separate
 * "recent" row. The list gets a null first entry that acts as the create-new row. Tapping that row
 * opens NewPlaylistActivity for request 1. The playlist it returns as JSON is appended, saved and
 * announced with an "action_update" broadcast.
 */
package com.zenbetia.os13.imusic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbetia.os13.imusic.adapter.PlaylistAdapter;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.until.Share;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ChoosePlaylistActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Saved playlists, with a null placeholder at index 0 once initView has run, so list positions
     * match the adapter rows.
     */
    private ArrayList<ItemAlbum> arrPlaylist;
    private PlaylistAdapter playlistAdapter;
    /**
     * The playlist with the greatest date, shown in the recent row; it stays null when no playlist
     * is saved.
     */
    private ItemAlbum itemAlbum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_playlist);

        arrPlaylist = new Share(this).getPlayList();
        if (arrPlaylist == null) {
            arrPlaylist = new ArrayList<>();
        }
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        if (arrPlaylist.size() == 0) {
            findViewById(R.id.rl_recent).setVisibility(View.GONE);
        } else {
            // Only a strictly later date replaces the pick, so among equal dates the earliest in
            // the list wins: dates 5, 9, 9 pick the first 9.
            for (ItemAlbum album : arrPlaylist) {
                if (itemAlbum == null) {
                    itemAlbum = album;
                } else {
                    if (itemAlbum.getDate() < album.getDate()) {
                        itemAlbum = album;
                    }
                }
            }
            ImageView imRecent = findViewById(R.id.im_playlist_recent);
            imRecent.setOnClickListener(this);
            if (itemAlbum.getThumb() != null && !itemAlbum.getThumb().isEmpty()) {
                Glide.with(this).load(itemAlbum.getThumb())
                        .apply(RequestOptions.placeholderOf(R.drawable.ic_error_song_small)).into(imRecent);
            } else {
                imRecent.setImageResource(R.drawable.ic_error_song_small);
            }
            TextView tvItem = findViewById(R.id.tv_item_playlist);
            tvItem.setText(itemAlbum.getName());
            tvItem.setOnClickListener(this);
        }

        // Inserted after the recent-row scan so the loop never meets null; it shifts every saved
        // playlist down one position, and onItemClick and onActivityResult both rely on this
        // offset.
        arrPlaylist.add(0, null);
        ListView lv = findViewById(R.id.lv);
        lv.setAdapter(playlistAdapter = new PlaylistAdapter(this, R.layout.item_playlist, arrPlaylist, new Share(this).getDark()));
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_playlist_recent:
            case R.id.tv_item_playlist:
                // These views are only clickable when the recent row is visible, which needs
                // itemAlbum to be set.
                result(itemAlbum.getAlbumId());
                break;

            case R.id.tv_cancel:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the null placeholder; any other position maps straight into arrPlaylist.
        if (position != 0) {
            result(arrPlaylist.get(position).getAlbumId());
        } else {
            startActivityForResult(new Intent(this, NewPlaylistActivity.class), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            String json = data.getStringExtra("data");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<ItemAlbum>() {
                }.getType();
                Gson gson = new Gson();
                ItemAlbum album = gson.fromJson(json, type);
                if (album != null) {
                    arrPlaylist.add(album);
                    // Saved from a copy with the placeholder removed, so storage never holds the
                    // null entry while the shown list keeps it.
                    ArrayList<ItemAlbum> itemAlbums = new ArrayList<>(arrPlaylist);
                    itemAlbums.remove(0);
                    new Share(this).putPlaylist(itemAlbums);
                    sendBroadcast(new Intent("action_update"));
                    playlistAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Ends the screen, returning idAlbum as a long extra under "data".
     */
    private void result(long idAlbum) {
        Intent intent = new Intent();
        intent.putExtra("data", idAlbum);
        setResult(RESULT_OK, intent);
        finish();
    }
}
