/*
 * Shows the full-screen player for the current song and an editable "Up next" list, both read from
 * shared MusicApp state: arrPlay holds the songs, arrIndex holds the play order as positions into
 * arrPlay, and posIndex is the current place in arrIndex. Playback commands go to MusicService as
 * started-service intents with string actions. The service's "update_activity" and "b_dru"
 * broadcasts drive refreshes of the layout and of the progress display. onResume redraws the
 * screen and registers the receiver, and onStop unregisters it. The drop, remove, tap and delete
 * handlers edit arrIndex and arrPlay directly and must keep each arrIndex entry pointing at a
 * valid arrPlay position.
 */
package com.zenbetia.os13.imusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.kha.crop.NativeRecView;
import com.kha.crop.NativeView;
import com.zenbetia.os13.imusic.adapter.AddSongAdapter;
import com.zenbetia.os13.imusic.custom.list.DragSortListView;
import com.zenbetia.os13.imusic.dialog.DeleteDialog;
import com.zenbetia.os13.imusic.dialog.DoneDialog;
import com.zenbetia.os13.imusic.dialog.MoreDialog;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.service.MusicControl;
import com.zenbetia.os13.imusic.service.MusicService;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.ReadSong;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

/**
 * Implements the click, seek bar and list item listeners itself, so each callback tells its source
 * apart by view id.
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {
    private ImageView imSong, imPlay, imRepeat, imShuffle;
    private NativeRecView bannerView;
    private TextView tvName, tvArtist, tvDru, tvTime, tvRepeat, tvShuffle;
    private SeekBar sbSong;
    /**
     * False while the user drags a seek bar, so "b_dru" progress broadcasts do not move the thumb
     * under the finger; the elapsed-time text still updates.
     */
    private boolean isUpdateSeekBar = true;
    private AudioManager audio;
    /**
     * isReceiver records whether receiver is registered, so onReceiver and offReceiver can each be
     * called more than once; dark caches the theme flag read in initView.
     */
    private boolean isReceiver = false, dark;
    private LinearLayout llRepeat, llShuffle;
    private MusicApp musicApp;
    /**
     * Songs after the current one, in arrIndex order, backing the adapter; it must be rebuilt
     * through initArrSong when arrIndex or posIndex change outside the drop and remove listeners.
     */
    private ArrayList<ItemSong> arrSong;
    private AddSongAdapter addSongAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        musicApp = (MusicApp) getApplication();
        // With nothing queued, finish before initView; Android then goes to onDestroy without
        // calling onResume, so updateLayout never indexes into empty lists.
        if (musicApp.arrPlay.size() == 0) {
            finish();
            return;
        }
        arrSong = new ArrayList<>();
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLayout();
        updateShuffle();
        updateRepeat();
        onReceiver();
        // Tells the service the screen is visible; onStop sends the matching "stop_handler".
        Intent i = new Intent(PlayActivity.this, MusicService.class);
        i.setAction("start_handler");
        PlayActivity.this.startService(i);
    }

    /**
     * Copies the arrIndex entries after posIndex into arrSong. Example: arrIndex [2, 0, 3, 1] with
     * posIndex 1 gives arrPlay[3] then arrPlay[1]; with posIndex on the last entry the list is
     * empty.
     */
    private void initArrSong() {
        arrSong.clear();
        for (int i = musicApp.posIndex + 1; i < musicApp.arrIndex.size(); i++) {
            arrSong.add(musicApp.arrPlay.get(musicApp.arrIndex.get(i)));
        }
        if (addSongAdapter != null) addSongAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the player controls as the list header, wires the click and seek listeners to this
     * activity, sizes the volume bar from STREAM_MUSIC and applies the dark colors.
     */
    private void initView() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.header_play, null);
        headerView.findViewById(R.id.im_close).setOnClickListener(this);
        imSong = headerView.findViewById(R.id.im_song_play);
        bannerView = headerView.findViewById(R.id.bn_view);
        // When bannerView reports that its content was added, the song artwork is hidden and ll_a
        // gets a light gray background.
        bannerView.setNativeResult(new NativeView.NativeResult() {
            @Override
            public void onAdded() {
                findViewById(R.id.ll_a).setBackgroundColor(Color.parseColor("#E0E0E0"));
                imSong.setVisibility(View.GONE);
            }
        });
        if (!share.getBackground().isEmpty()) {
            Glide.with(this)
                    .load(share.getBackground())
                    .apply(RequestOptions.placeholderOf(R.drawable.ic_error_song_small))
                    .into(imSong);
        }
        sbSong = headerView.findViewById(R.id.sb_play);
        sbSong.setOnSeekBarChangeListener(this);
        tvTime = headerView.findViewById(R.id.tv_time);
        tvDru = headerView.findViewById(R.id.tv_dru);
        tvName = headerView.findViewById(R.id.tv_name_play);
        tvArtist = headerView.findViewById(R.id.tv_artist_play);
        ImageView imNext = headerView.findViewById(R.id.im_next_play);
        ImageView imPre = headerView.findViewById(R.id.im_pre_play);
        imPre.setOnClickListener(this);
        imNext.setOnClickListener(this);
        imPlay = headerView.findViewById(R.id.im_play_play);
        imPlay.setOnClickListener(this);
        SeekBar sbVolume = headerView.findViewById(R.id.sb_volume);
        sbVolume.setOnSeekBarChangeListener(this);
        headerView.findViewById(R.id.im_more).setOnClickListener(this);
        llShuffle = headerView.findViewById(R.id.ll_shuffle);
        llShuffle.setOnClickListener(this);
        llRepeat = headerView.findViewById(R.id.ll_repeat);
        llRepeat.setOnClickListener(this);
        imShuffle = headerView.findViewById(R.id.im_shuffle);
        imRepeat = headerView.findViewById(R.id.im_rep);
        tvShuffle = headerView.findViewById(R.id.tv_shuffle);
        tvRepeat = headerView.findViewById(R.id.tv_repeat);
        DragSortListView listView = findViewById(R.id.lv);
        listView.setDividerHeight(0);
        // As a list header, the player controls take list position 0, and the songs start at 1.
        // The header is not selectable, so a tap on its empty parts picks no song.
        listView.addHeaderView(headerView, null, false);
        listView.setDropListener(onDrop);
        listView.setRemoveListener(onRemove);
        addSongAdapter = new AddSongAdapter(this, R.layout.item_song_play, arrSong);
        listView.setAdapter(addSongAdapter);
        listView.setOnItemClickListener(this);
        // The volume bar uses the stream's own range, so its progress maps one to one onto
        // setStreamVolume in onProgressChanged.
        sbVolume.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        dark = share.getDark();
        if (dark) {
            findViewById(R.id.lv).setBackgroundColor(Color.BLACK);
            findViewById(R.id.ll_main).setBackgroundColor(Color.BLACK);
            tvName.setTextColor(Color.WHITE);
            imPlay.setColorFilter(Color.WHITE);
            imNext.setColorFilter(Color.WHITE);
            imPre.setColorFilter(Color.WHITE);
            TextView tvUpNext = findViewById(R.id.tv_up_next);
            tvUpNext.setTextColor(Color.WHITE);
            tvUpNext.setBackgroundColor(Color.parseColor("#222222"));
            llShuffle.setBackgroundResource(R.drawable.sel_layout_play_dark);
            llRepeat.setBackgroundResource(R.drawable.sel_layout_play_dark);
        }
    }

    /**
     * Fills the header from the song at posIndex and rebuilds the up-next list; runs on each
     * resume and on each "update_activity" broadcast. The song duration becomes the seek bar
     * maximum, so "b_dru" positions must use the same unit.
     */
    private void updateLayout() {
        initArrSong();
        ItemSong item = musicApp.arrPlay.get(musicApp.arrIndex.get(musicApp.posIndex));
        ReadSong.getImageAlbum(this, item.getAlbumId(), imSong, dark);
        sbSong.setMax(item.getDru());
        tvDru.setText(OtherUntil.dru2String(item.getDru()));
        tvName.setText(item.getName());
        // Marquee scrolling only runs on a selected TextView, so long titles and artists scroll
        // instead of being cut off.
        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvName.setSelected(true);
        tvArtist.setText(item.getArtist());
        tvArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvArtist.setSelected(true);
        // The button shows the action a tap would take: pause while playing, play otherwise.
        if (musicApp.isPlay) {
            imPlay.setImageResource(R.drawable.ic_pause);
        } else {
            imPlay.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Transport buttons only pick an action string, sent once at the end to MusicService; the
     * other buttons act locally and leave action null.
     */
    @Override
    public void onClick(View view) {
        String action = null;
        switch (view.getId()) {
            case R.id.im_play_play:
                action = "play";
                break;
            case R.id.im_next_play:
                action = "next";
                break;
            case R.id.im_pre_play:
                action = "pre";
                break;
            case R.id.im_more:
                showDialogMore();
                break;
            // setRandom may reorder arrIndex, so the up-next list is rebuilt after the toggle.
            case R.id.ll_shuffle:
                musicApp.setRandom();
                updateShuffle();
                initArrSong();
                break;
            case R.id.ll_repeat:
                musicApp.setRepeat();
                updateRepeat();
                break;
            case R.id.im_close:
                this.onBackPressed();
                break;
        }
        if (action != null) {
            Intent i = new Intent(this, MusicService.class);
            i.setAction(action);
            this.startService(i);
        }
    }

    private void showDialogMore() {
        new MoreDialog(this, musicApp.arrPlay.get(musicApp.arrIndex.get(musicApp.posIndex)),
                new MoreDialog.MoreResult() {
                    @Override
                    public void itemMoreClick(int id) {
                        switch (id) {
                            case R.id.rl_like:
                                new DoneDialog(PlayActivity.this).show();
                                break;
                            case R.id.rl_add_list:
                                Intent i = new Intent(PlayActivity.this, ChoosePlaylistActivity.class);
                                startActivityForResult(i, 2);
                                break;
                            case R.id.rl_delete:
                                deleteSong();
                                break;
                        }
                    }
                }).show();
    }

    /**
     * Asks for confirmation, then removes the current song from the queue, restarts playback on
     * what follows and closes this screen.
     */
    private void deleteSong() {
        new DeleteDialog(this, "Song", new DeleteDialog.DeleteResult() {
            @Override
            public void delete() {
                // While playing, sends the same "play" action as the play button before the song
                // is removed.
                if (musicApp.isPlay) {
                    Intent i = new Intent(PlayActivity.this, MusicService.class);
                    i.setAction("play");
                    startService(i);
                }
                // pos is the arrPlay position of the current song; both lists lose it, then each
                // larger position is shifted down by one. Example: arrIndex [2, 0, 3, 1] with
                // posIndex 0 removes arrPlay[2] and becomes [0, 3, 1], then [0, 2, 1].
                int pos = musicApp.arrIndex.get(musicApp.posIndex);
                String path = musicApp.arrPlay.get(pos).getData();
                musicApp.arrPlay.remove(pos);
                musicApp.arrIndex.remove(musicApp.posIndex);
                for (int i = 0; i < musicApp.arrIndex.size(); i++) {
                    if (musicApp.arrIndex.get(i) > pos) {
                        musicApp.arrIndex.set(i, musicApp.arrIndex.get(i) - 1);
                    }
                }
                // With the queue empty, the receiver is unregistered before the broadcast so this
                // activity's updateLayout does not run on empty lists, and the service is stopped.
                if (musicApp.arrIndex.size() == 0) {
                    offReceiver();
                    sendBroadcast(new Intent("update_activity"));
                    stopService(new Intent(PlayActivity.this, MusicService.class));
                } else if (musicApp.posIndex < musicApp.arrIndex.size()) {
                    Intent i = new Intent(PlayActivity.this, MusicService.class);
                    i.setAction("start");
                    startService(i);
                } else {
                    musicApp.posIndex = 0;
                    Intent i = new Intent(PlayActivity.this, MusicService.class);
                    i.setAction("start");
                    startService(i);
                }
                // Passes the deleted file's path to "action_recreate" receivers before this screen
                // closes.
                Intent i = new Intent("action_recreate");
                i.putExtra("data", path);
                sendBroadcast(i);
                finish();
            }
        }).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        if (fromUser) {
            switch (seekBar.getId()) {
                case R.id.sb_volume:
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                    break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag on either seek bar pauses progress updates from the service until release.
        isUpdateSeekBar = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sends one seek on release rather than one per progress step.
        isUpdateSeekBar = true;
        switch (seekBar.getId()) {
            case R.id.sb_play:
                Intent i = new Intent(this, MusicService.class);
                i.setAction("seek_to");
                i.putExtra("seek_to", seekBar.getProgress());
                startService(i);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2:
                    long id = data.getLongExtra("data", 0);
                    if (id != 0) {
                        new DoneDialog(PlayActivity.this).show();
                        // Loads the saved playlists, appends the current song to the first one
                        // whose id matches, writes the whole list back and broadcasts
                        // "action_update".
                        Share share = new Share(PlayActivity.this);
                        ArrayList<ItemAlbum> arr = share.getPlayList();
                        for (ItemAlbum item : arr) {
                            if (item.getAlbumId() == id) {
                                // The More dialog was opened for the current song, so that song
                                // is the one added.
                                ArrayList<ItemSong> song = new ArrayList<>();
                                song.add(musicApp.arrPlay.get(musicApp.arrIndex.get(musicApp.posIndex)));
                                item.addArrSong(song);
                                share.putPlaylist(arr);
                                sendBroadcast(new Intent("action_update"));
                                break;
                            }
                        }
                    }
                    break;
            }
        }
    }

    private void updateShuffle() {
        if (musicApp.random) {
            llShuffle.setBackgroundResource(R.drawable.sel_shuffle_repeat_on);
            tvShuffle.setTextColor(Color.WHITE);
        } else {
            if (dark) {
                llShuffle.setBackgroundResource(R.drawable.sel_layout_play_dark);
            } else {
                llShuffle.setBackgroundResource(R.drawable.sel_layout_play);
            }
            tvShuffle.setTextColor(getResources().getColor(R.color.colorAccent));
            imShuffle.setImageResource(R.drawable.ic_shuffle);
        }
    }

    /**
     * Maps the three repeat modes to background, text color and icon; any other value of rep
     * leaves the views unchanged.
     */
    private void updateRepeat() {
        switch (musicApp.rep) {
            case MusicControl.REP_OFF:
                if (dark) {
                    llRepeat.setBackgroundResource(R.drawable.sel_layout_play_dark);
                } else {
                    llRepeat.setBackgroundResource(R.drawable.sel_layout_play);
                }
                tvRepeat.setTextColor(getResources().getColor(R.color.colorAccent));
                imRepeat.setImageResource(R.drawable.ic_not_repeat);
                break;
            case MusicControl.REP_ON:
                llRepeat.setBackgroundResource(R.drawable.sel_shuffle_repeat_on);
                tvRepeat.setTextColor(Color.WHITE);
                imRepeat.setImageResource(R.drawable.ic_all_repeat);
                break;
            case MusicControl.REP_ONE:
                llRepeat.setBackgroundResource(R.drawable.sel_shuffle_repeat_on);
                tvRepeat.setTextColor(Color.WHITE);
                imRepeat.setImageResource(R.drawable.ic_one_repeat);
                break;
        }
    }

    /**
     * from and to are adapter positions, and the adapter starts right after posIndex, so the
     * arrIndex position is posIndex + 1 + from. Example: arrIndex [2, 0, 3, 1, 4], posIndex 0,
     * from 0, to 2: entry 0 is removed and reinserted at position 3, giving [2, 3, 1, 0, 4], while
     * the adapter goes from songs 0, 3, 1, 4 to 3, 1, 0, 4.
     */
    private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            int songIndex = musicApp.arrIndex.get(musicApp.posIndex + 1 + from);
            musicApp.arrIndex.remove(musicApp.posIndex + 1 + from);
            musicApp.arrIndex.add(musicApp.posIndex + 1 + to, songIndex);
            // The item is read before the adapter's list changes, because position from no longer
            // holds it afterwards.
            ItemSong item = addSongAdapter.getItem(from);
            addSongAdapter.notifyDataSetChanged();
            addSongAdapter.remove(item);
            addSongAdapter.insert(item, to);
        }
    };
    /**
     * Deletes the song from arrPlay as well as from the order. Larger positions are shifted down
     * before its own arrIndex entry is removed; that entry equals pos, so it is never shifted.
     * Example: arrIndex [2, 0, 3, 1], posIndex 0, which 0: pos is 0, arrIndex becomes [1, 0, 2,
     * 0], then [1, 2, 0].
     */
    private final DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            int pos = musicApp.arrIndex.get(musicApp.posIndex + 1 + which);
            musicApp.arrPlay.remove(pos);
            for (int i = 0; i < musicApp.arrIndex.size(); i++) {
                if (musicApp.arrIndex.get(i) > pos) {
                    musicApp.arrIndex.set(i, musicApp.arrIndex.get(i) - 1);
                }
            }
            musicApp.arrIndex.remove(musicApp.posIndex + 1 + which);
            addSongAdapter.remove(addSongAdapter.getItem(which));
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        offReceiver();
        Intent i = new Intent(PlayActivity.this, MusicService.class);
        i.setAction("stop_handler");
        PlayActivity.this.startService(i);
    }

    /**
     * The flag keeps the receiver from being registered twice across repeated resumes.
     */
    private void onReceiver() {
        if (!isReceiver) {
            isReceiver = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("update_activity");
            intentFilter.addAction("b_dru");
            registerReceiver(receiver, intentFilter);
        }
    }

    private void offReceiver() {
        // unregisterReceiver throws for a receiver that is not registered, and deleteSong may
        // already have called offReceiver before onStop.
        if (isReceiver) {
            isReceiver = false;
            unregisterReceiver(receiver);
        }
    }

    /**
     * Registered only between onResume and onStop, so it updates views only while this screen is
     * visible.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "update_activity":
                            updateLayout();
                            break;
                        case "b_dru":
                            // data is the playback position, in the same unit as the duration used
                            // for the seek bar maximum; it defaults to 0 when missing.
                            int j = intent.getIntExtra("data", 0);
                            if (isUpdateSeekBar) sbSong.setProgress(j);
                            tvTime.setText(OtherUntil.dru2String(j));
                            break;
                    }
                }
            }
        }
    };

    /**
     * Example: posIndex 3 and a tap on list position 2, the second up-next song at arrIndex 5, set
     * posIndex to 4 so "next" lands on 5.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the header; "next" then advances onto the clicked song
        musicApp.posIndex += i - 1;
        musicApp.setValueIndex();
        Intent in = new Intent(this, MusicService.class);
        in.setAction("next");
        startService(in);
    }

    @Override
    protected void onDestroy() {
        // bannerView is null when onCreate returned early on an empty queue.
        if (bannerView != null) bannerView.destroy();
        super.onDestroy();
    }
}
