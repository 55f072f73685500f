/*
 * Shows the playing song full screen, with transport, shuffle, repeat, volume and seek controls
 * and a reorderable up-next list. It reads the queue state shared in MusicApp: arrPlay holds
 * songs, arrIndex holds the play order as indexes into arrPlay, and posIndex is the current
 * position in arrIndex. User actions either change that state directly or go to MusicService as
 * intents with action strings. The service's "update_activity" and "b_dru" broadcasts drive the
 * display. The receiver, the service handler and the volume observer are switched on in onResume
 * and off in onStop.
 */
package com.zenbetia.os13.imusic;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenbetia.os13.imusic.adapter.AdapterSongPlay;
import com.zenbetia.os13.imusic.custom.ViewPhotoPlay;
import com.zenbetia.os13.imusic.custom.ViewTouchPlay;
import com.zenbetia.os13.imusic.custom.list.DragSortListView;
import com.zenbetia.os13.imusic.dialog.DeleteDialog;
import com.zenbetia.os13.imusic.dialog.DoneDialog;
import com.zenbetia.os13.imusic.dialog.MoreDialog;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.service.MusicControl;
import com.zenbetia.os13.imusic.service.MusicService;
import com.zenbetia.os13.imusic.service.SettingsContentObserver;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.ReadSong;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class ActivityPlay extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemClickListener {
    private ViewTouchPlay viewTouch;
    private ViewPhotoPlay imAlbum;
    private TextView tvName, tvArtist, tvRun, tvDown;
    /**
     * imBg, imAlbum and imAlbumSmall all take the current album art, loaded in updateView.
     */
    private ImageView imPlay, imAlbumSmall, imStatus, imShuffle, imRepeat, imList, imBg;
    private View vText;
    private SeekBar sbPlay, sbVolume;
    /**
     * isUpdateSeekBar is false while the user drags a seek bar, isReceiver tracks whether receiver
     * is registered, and isShowList is the list panel toggle.
     */
    private boolean isUpdateSeekBar = true, isReceiver = false, isShowList = false;
    private ArrayList<ItemSong> arrSong;
    private DragSortListView vList;
    /**
     * Duration of the current song, kept so each progress broadcast can show the time left.
     */
    private int max;
    private AdapterSongPlay adapterSongPlay;
    private MusicApp musicApp;
    private AudioManager audio;
    private SettingsContentObserver settingsObserver;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        // "update_activity" redraws everything for the current song. "b_dru" carries the playback
        // position in "data", in the same unit as ItemSong.getDru(). For example, with max 200 and
        // d 50, the remaining label shows dru2String(150) with a leading minus.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    switch (action) {
                        case "update_activity":
                            updateView();
                            break;
                        case "b_dru":
                            int d = intent.getIntExtra("data", 0);
                            // Skipped during a drag so the thumb stays under the finger, while the
                            // time labels keep updating.
                            if (isUpdateSeekBar)
                                sbPlay.setProgress(d);
                            tvRun.setText(OtherUntil.dru2String(d));
                            tvDown.setText("-" + OtherUntil.dru2String(max - d));
                            break;
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_new);
        musicApp = (MusicApp) getApplication();
        // With an empty queue, updateView could not pick a current song, so the screen closes
        // before any view is set up.
        if (musicApp.arrPlay == null || musicApp.arrPlay.size() == 0) {
            finish();
        } else {
            setup();
            initView();
        }
    }


    /**
     * Runs before initView, which reads audio to set the volume bar range.
     */
    private void setup() {
        arrSong = new ArrayList<>();
        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Any message from the settings observer copies the current music-stream volume onto the
        // volume bar. This runs on the main thread, since it touches a view.
        Handler handle = new Handler(getMainLooper(), message -> {
            sbVolume.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            return true;
        });
        settingsObserver = new SettingsContentObserver(handle);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        viewTouch = findViewById(R.id.rl_play);
        // A finishing gesture on viewTouch closes the screen with a fade-out instead of the
        // default transition.
        viewTouch.setTouchResult(() -> {
            overridePendingTransition(0, android.R.anim.fade_out);
            finish();
        });
        viewTouch.onStart();

        imAlbum = findViewById(R.id.im_album);
        imBg = findViewById(R.id.im_bg);
        tvName = findViewById(R.id.tv_name);
        tvArtist = findViewById(R.id.tv_artist);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvArtist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        imPlay = findViewById(R.id.im_play);
        imList = findViewById(R.id.im_list);


        imAlbumSmall = findViewById(R.id.im_small);
        vText = findViewById(R.id.rl_text);
        tvRun = findViewById(R.id.tv_time);
        tvRun.setText("00:00");
        tvDown = findViewById(R.id.tv_dru);
        sbPlay = findViewById(R.id.sb_play);
        sbPlay.setOnSeekBarChangeListener(this);
        sbVolume = findViewById(R.id.sb_volume);
        sbVolume.setOnSeekBarChangeListener(this);
        sbVolume.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        sbVolume.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        imStatus = findViewById(R.id.im_status);
        // Shuffle and repeat sit in a header row of the list, so list positions are shifted by one
        // (see onItemClick).
        View header = LayoutInflater.from(this).inflate(R.layout.header_play_new, null);
        imShuffle = header.findViewById(R.id.im_shuffle);
        imRepeat = header.findViewById(R.id.im_repeat);
        imShuffle.setOnClickListener(this::onPlayClick);
        imRepeat.setOnClickListener(this::onPlayClick);
        vList = findViewById(R.id.lv);
        vList.addHeaderView(header);
        vList.setDividerHeight(0);
        vList.setDropListener(onDrop);
        vList.setRemoveListener(onRemove);
        // The adapter is built over arrSong, so each initArrSong refresh shows up in the list.
        adapterSongPlay = new AdapterSongPlay(this, R.layout.item_song_play, arrSong);
        vList.setAdapter(adapterSongPlay);
        vList.setOnItemClickListener(this);
        updateView();
        updateShuffleRepeat();
        updateStatus();
    }

    // List positions start at the song after the current one
    private final DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // Moves the play-order entry to match the dragged row. For example, with posIndex 3,
            // dragging from 2 to 0 takes arrIndex[6] out and puts it back at arrIndex[4]. The
            // adapter row is then moved the same way.
            int songIndex = musicApp.arrIndex.get(musicApp.posIndex + 1 + from);
            musicApp.arrIndex.remove(musicApp.posIndex + 1 + from);
            musicApp.arrIndex.add(musicApp.posIndex + 1 + to, songIndex);
            ItemSong s = adapterSongPlay.getItem(from);
            adapterSongPlay.notifyDataSetChanged();
            adapterSongPlay.remove(s);
            adapterSongPlay.insert(s, to);
        }
    };
    private final DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            // Removing a song from arrPlay shifts every later song down by one, so each arrIndex
            // entry above the removed index is decremented. For example, removing index 2 of five
            // songs turns entries 3 and 4 into 2 and 3. The entry at the removed row is then
            // dropped by position.
            int songIndex = musicApp.arrIndex.get(musicApp.posIndex + 1 + which);
            musicApp.arrPlay.remove(songIndex);
            for (int i = 0; i < musicApp.arrIndex.size(); i++) {
                if (musicApp.arrIndex.get(i) > songIndex)
                    musicApp.arrIndex.set(i, musicApp.arrIndex.get(i) - 1);
            }
            musicApp.arrIndex.remove(musicApp.posIndex + 1 + which);
            adapterSongPlay.remove(adapterSongPlay.getItem(which));
        }
    };

    /**
     * Rebuilds the up-next rows from every play-order slot after posIndex. The list is empty when
     * the current song is last.
     */
    private void initArrSong() {
        arrSong.clear();
        for (int i = musicApp.posIndex + 1; i < musicApp.arrIndex.size(); i++) {
            arrSong.add(musicApp.arrPlay.get(musicApp.arrIndex.get(i)));
        }
        if (adapterSongPlay != null) {
            adapterSongPlay.notifyDataSetChanged();
        }
    }

    private void updateView() {
        // Assumes arrIndex is not empty and posIndex is within it; deleteSong detaches the
        // receiver before the queue can become empty.
        ItemSong s = musicApp.arrPlay.get(musicApp.arrIndex.get(musicApp.posIndex));
        ReadSong.getBitmapAlbum(getApplicationContext(), s.getAlbumId(), imBg, imAlbum, imAlbumSmall);
        updatePlay();
        tvName.setText(s.getName());
        tvName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvName.setSelected(true);
        tvArtist.setText(s.getArtist());
        tvArtist.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tvArtist.setSelected(true);
        max = s.getDru();
        tvDown.setText("-" + OtherUntil.dru2String(max));
        // The seek bar range is the song duration, so progress values from "b_dru" and "seek_to"
        // share that unit.
        sbPlay.setMax(s.getDru());
        initArrSong();
    }

    private void updateShuffleRepeat() {
        // Repeat has three states: REP_OFF, REP_ON, and any other value, which shows the
        // repeat-one icon.
        if (musicApp.random) {
            imShuffle.setImageResource(R.drawable.ic_shuffle_on);
            imShuffle.setBackgroundResource(R.drawable.bg_list_choose);
        } else {
            imShuffle.setImageResource(R.drawable.ic_shuffle_while);
            imShuffle.setBackgroundColor(Color.TRANSPARENT);
        }
        if (musicApp.rep == MusicControl.REP_OFF) {
            imRepeat.setImageResource(R.drawable.ic_repeat_off);
            imRepeat.setBackgroundColor(Color.TRANSPARENT);
        } else if (musicApp.rep == MusicControl.REP_ON) {
            imRepeat.setImageResource(R.drawable.ic_repeat_all);
            imRepeat.setBackgroundResource(R.drawable.bg_list_choose);
        } else {
            imRepeat.setImageResource(R.drawable.ic_repeat_one);
            imRepeat.setBackgroundResource(R.drawable.bg_list_choose);
        }
    }

    /**
     * The small status icon is hidden while the list is open. Otherwise shuffle wins over repeat,
     * and it is hidden when neither is on.
     */
    private void updateStatus() {
        if (isShowList) {
            imStatus.setVisibility(View.GONE);
        } else {
            if (musicApp.random) {
                imStatus.setVisibility(View.VISIBLE);
                imStatus.setImageResource(R.drawable.ic_shuffle_while);
            } else if (musicApp.rep == MusicControl.REP_ON) {
                imStatus.setVisibility(View.VISIBLE);
                imStatus.setImageResource(R.drawable.ic_repeat_off);
            } else if (musicApp.rep == MusicControl.REP_ONE) {
                imStatus.setVisibility(View.VISIBLE);
                imStatus.setImageResource(R.drawable.ic_repeat_one_while);
            } else {
                imStatus.setVisibility(View.GONE);
            }
        }
    }

    private void updatePlay() {
        if (musicApp.isPlay) {
            imPlay.setImageResource(R.drawable.ic_pause_while);
        } else {
            imPlay.setImageResource(R.drawable.ic_play_while);
        }
    }

    /**
     * Shuffle changes the play order, so the up-next list is rebuilt. Repeat leaves the order
     * alone. Previous, play and next become MusicService intents with that action.
     */
    public void onPlayClick(View v) {
        String action = null;
        switch (v.getId()) {
            case R.id.im_more:
                showDialogMore();
                break;
            case R.id.im_shuffle:
                musicApp.setRandom();
                updateShuffleRepeat();
                initArrSong();
                break;
            case R.id.im_repeat:
                musicApp.setRepeat();
                updateShuffleRepeat();
                break;
            case R.id.im_pre:
                action = "pre";
                break;
            case R.id.im_play:
                action = "play";
                break;
            case R.id.im_next:
                action = "next";
                break;
            case R.id.im_list:
                showList();
                break;
        }
        if (action != null) {
            Intent i = new Intent(this, MusicService.class);
            i.setAction(action);
            startService(i);
        }
    }

    private void showList() {
        isShowList = !isShowList;
        updateStatus();
        if (isShowList) {
            // On first opening, the list is moved down by its own height so that it slides up into
            // place.
            if (vList.getVisibility() == View.INVISIBLE) {
                vList.setTranslationY(vList.getHeight());
                vList.setVisibility(View.VISIBLE);
            }
            vList.animate().translationY(0).setDuration(400);
            imAlbumSmall.animate().alpha(1).setDuration(400);
            imAlbum.animate().alpha(0).setDuration(400);
            // The title block moves up by the large cover's height into the space the faded cover
            // leaves.
            vText.animate().translationY(-imAlbum.getHeight()).setDuration(400);
            vText.animate().translationY(-imAlbum.getHeight()).setDuration(400);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvArtist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            imAlbumSmall.setVisibility(View.VISIBLE);
            imList.setImageResource(R.drawable.ic_list_choose);
            imList.setBackgroundResource(R.drawable.bg_list_choose);
        } else {
            imAlbumSmall.animate().alpha(0).setDuration(400);
            imAlbum.animate().alpha(1).setDuration(400);
            imAlbum.animate().translationY(0).setDuration(400);
            vText.animate().translationY(0).setDuration(400);
            vList.animate().translationY(vList.getHeight()).setDuration(400);
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tvArtist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            imAlbumSmall.setVisibility(View.GONE);
            imList.setImageResource(R.drawable.ic_list);
            imList.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void showDialogMore() {
        // The dialog gets the current song, and its callback acts on the row id that was picked.
        MoreDialog moreDialog = new MoreDialog(this, musicApp.arrPlay.get(musicApp.arrIndex.get(musicApp.posIndex)), id -> {
            switch (id) {
                case R.id.rl_like:
                    new DoneDialog(ActivityPlay.this).show();
                    break;
                case R.id.rl_add_list:
                    Intent i = new Intent(ActivityPlay.this, ChoosePlaylistActivity.class);
                    // Request code 2 is matched in onActivityResult.
                    startActivityForResult(i, 2);
                    break;
                case R.id.rl_delete:
                    deleteSong();
                    break;
            }
        });
        moreDialog.show();
    }

    private void deleteSong() {
        DeleteDialog deleteSongDialog = new DeleteDialog(ActivityPlay.this, "Song", () -> {
            // While playing, this sends the same "play" action as the play button before the queue
            // is changed.
            if (musicApp.isPlay) {
                Intent i = new Intent(ActivityPlay.this, MusicService.class);
                i.setAction("play");
                startService(i);
            }
            // After the entry at posIndex is removed, posIndex already points at the song that
            // followed. Indexes above the deleted song are shifted down, as in onRemove.
            int songIndex = musicApp.arrIndex.get(musicApp.posIndex);
            String path = musicApp.arrPlay.get(songIndex).getData();
            musicApp.arrPlay.remove(songIndex);
            musicApp.arrIndex.remove(musicApp.posIndex);
            for (int i = 0; i < musicApp.arrIndex.size(); i++) {
                if (musicApp.arrIndex.get(i) > songIndex) {
                    musicApp.arrIndex.set(i, musicApp.arrIndex.get(i) - 1);
                }
            }
            if (musicApp.arrIndex.size() == 0) {
                // The receiver is detached first so that this screen's own "update_activity"
                // broadcast cannot call updateView on the empty queue.
                offReceiver();
                sendBroadcast(new Intent("update_activity"));
                Intent i = new Intent(ActivityPlay.this, MusicService.class);
                stopService(i);
            } else {
                if (musicApp.posIndex < musicApp.arrIndex.size()) {
                    Intent i1 = new Intent(ActivityPlay.this, MusicService.class);
                    i1.setAction("start");
                    startService(i1);
                } else {
                    // Deleting the last song in the order wraps to the start. For example, with
                    // three entries and posIndex 2, two remain and 2 is not below 2, so posIndex
                    // becomes 0.
                    musicApp.posIndex = 0;
                    Intent i1 = new Intent(ActivityPlay.this, MusicService.class);
                    i1.setAction("start");
                    startService(i1);
                }
            }
            // Sends the deleted file's path so other screens can rebuild, then this screen closes.
            Intent intent = new Intent("action_recreate");
            intent.putExtra("data", path);
            sendBroadcast(intent);
            finish();
        });
        deleteSongDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the playlist chooser opened from the More dialog; the current song
        // goes into the chosen playlist. An id of 0 means none was chosen.
        if (resultCode == RESULT_OK && requestCode == 2 && data.getLongExtra("data", 0) != 0) {
            long id = data.getLongExtra("data", 0);
            new DoneDialog(this).show();
            Share share = new Share(this);
            // The whole saved playlist list is loaded, the matching playlist gets the current
            // song, and the whole list is written back. If no playlist id matches, nothing is
            // saved or broadcast.
            ArrayList<ItemAlbum> arr = share.getPlayList();
            ArrayList<ItemSong> song = new ArrayList<>();
            song.add(musicApp.arrPlay.get(musicApp.arrIndex.get(musicApp.posIndex)));
            for (ItemAlbum item : arr) {
                if (item.getAlbumId() == id) {
                    item.addArrSong(song);
                    share.putPlaylist(arr);
                    sendBroadcast(new Intent("action_update"));
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to viewTouch instead of the default finish.
        this.viewTouch.onStop();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Only user drags matter here. The song seek bar sends its position once, on release, in
        // onStopTrackingTouch.
        if (fromUser) {
            if (seekBar.getId() == R.id.sb_volume) {
                // Flags 0 change the volume without showing the system volume panel.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isUpdateSeekBar = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isUpdateSeekBar = true;
        if (seekBar.getId() == R.id.sb_play) {
            Intent i = new Intent(this, MusicService.class);
            i.setAction("seek_to");
            i.putExtra("seek_to", seekBar.getProgress());
            startService(i);
        }
    }

    /**
     * Refreshes the view because the song or modes may have changed while the screen was hidden.
     * The Settings.System observer keeps the volume bar in step with volume changes made
     * elsewhere.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateView();
        updateShuffleRepeat();
        onReceiver();
        Intent i = new Intent(this, MusicService.class);
        i.setAction("start_handler");
        startService(i);
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);
    }

    @Override
    protected void onStop() {
        // Undoes each step of onResume, so the service handler and observers run only while the
        // screen is visible.
        super.onStop();
        offReceiver();
        Intent i = new Intent(this, MusicService.class);
        i.setAction("stop_handler");
        startService(i);
        getApplicationContext().getContentResolver().unregisterContentObserver(settingsObserver);
    }

    private void onReceiver() {
        // The isReceiver flag prevents double registration. offReceiver uses it the same way,
        // because unregisterReceiver throws for a receiver that is not registered; deleteSong and
        // onStop can both call offReceiver.
        if (!isReceiver) {
            isReceiver = true;
            IntentFilter f = new IntentFilter();
            f.addAction("update_activity");
            f.addAction("b_dru");
            registerReceiver(receiver, f);
        }
    }

    private void offReceiver() {
        if (isReceiver) {
            isReceiver = false;
            unregisterReceiver(receiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Position 0 is the header view
        if (pos == 0) return;
        // Row pos (header at 0) shows arrIndex[posIndex + pos], so posIndex is set one before the
        // tapped song and then "next" is sent. For example, with posIndex 4 and pos 3, posIndex
        // becomes 6 and the tapped song is at arrIndex[7].
        musicApp.posIndex = musicApp.posIndex + pos - 1;
        musicApp.setValueIndex();
        Intent i = new Intent(this, MusicService.class);
        i.setAction("next");
        startService(i);
    }
}
