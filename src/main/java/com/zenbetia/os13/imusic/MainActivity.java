/*
 * Hosts the main screen: a fragment frame driven by a four-tab bottom bar, and a mini player row
 * for the current song of the shared MusicApp queue. Taps on the mini player either send "play" or
 * "next" actions to MusicService or open ActivityPlay. A not-exported broadcast receiver refreshes
 * the mini player on "update_activity". On "action_recreate" it drops a song from the library and
 * MediaStore, then reloads the Library tab. Fragments reach the shared MusicApp lists through this
 * activity's getters.
 */
package com.zenbetia.os13.imusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.kha.crop.AdFull;
import com.kha.crop.billing.BillingKha;
import com.zenbetia.os13.imusic.custom.BottomLayout;
import com.zenbetia.os13.imusic.dialog.DoneDialog;
import com.zenbetia.os13.imusic.fragment.EqualizerFragment;
import com.zenbetia.os13.imusic.fragment.LibraryFragment;
import com.zenbetia.os13.imusic.fragment.SearchFragment;
import com.zenbetia.os13.imusic.fragment.SettingFragment;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemArtist;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.service.MusicService;
import com.zenbetia.os13.imusic.until.ReadSong;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements BottomLayout.BottomLayoutResult, View.OnClickListener {
    private ImageView imPlaying, imPlay;
    private TextView tvPlaying;
    private RelativeLayout rlPlaying;
    private Handler handler;
    private MusicApp musicApp;
    private BillingKha billingKha;
    private AdFull adFull;
    /**
     * Index of the selected bottom tab; 0 is Library, matching the fragment shown at the end of
     * onCreate.
     */
    private int pos = 0;

    /**
     * "update_activity" only refreshes the mini player. Any other action received
     * ("action_recreate") carries a file path in "data". That path's song leaves the library list
     * and its MediaStore row is deleted off the main thread, then message 2 shows DoneDialog and
     * reloads the library.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action == null) return;
                if (action.equals("update_activity")) {
                    updateViewPlaying();
                } else {
                    String path = intent.getStringExtra("data");
                    if (path != null) {
                        // The song leaves the library list too, so screens opened later skip it.
                        for (int i = musicApp.arrSong.size() - 1; i >= 0; i--) {
                            if (path.equals(musicApp.arrSong.get(i).getData())) musicApp.arrSong.remove(i);
                        }
                        new Thread(() -> {
                            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            // Deletes the rows whose DATA column equals the path, passed as a
                            // selection argument.
                            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                            handler.sendEmptyMessage(2);
                        }).start();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        musicApp = (MusicApp) getApplication();
        initView();
        // Created on the main thread, so message 2 from the delete thread runs the dialog and the
        // fragment change on the UI thread.
        handler = new Handler(message -> {
            if (message.what == 2) {
                new DoneDialog(this).show();
                showFragment(new LibraryFragment());
                // The Library tab is the current one again.
                pos = 0;
                ((BottomLayout) findViewById(R.id.ll_bottom)).select(0);
            }
            return true;
        });
        IntentFilter filter = new IntentFilter("action_recreate");
        filter.addAction("update_activity");
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Must run before showFragment, which reads adFull.
        initAds();
        showFragment(new LibraryFragment());
    }

    private void initAds() {
        billingKha = new BillingKha(this);
        adFull = new AdFull(this, new AdFull.AdClose() {
            @Override
            public void onAdClose() {

            }

            @Override
            public void onLoad() {

            }
        });
    }

    private void initView() {
        ((BottomLayout) findViewById(R.id.ll_bottom)).setBottomLayoutResult(this);

        rlPlaying = findViewById(R.id.rl_playing);
        rlPlaying.setOnClickListener(this);
        imPlaying = findViewById(R.id.im_playing);
        tvPlaying = findViewById(R.id.tv_name_playing);
        imPlay = findViewById(R.id.im_play_playing);
        imPlay.setOnClickListener(this);
        findViewById(R.id.im_next_playing).setOnClickListener(this);
        // Runs after musicApp is assigned in onCreate, which it reads to decide whether the mini
        // player shows.
        updateViewPlaying();

        if (share.getDark()) {
            rlPlaying.setBackgroundColor(Color.parseColor("#353535"));
            tvPlaying.setTextColor(Color.WHITE);
        }
    }

    public void updateViewPlaying() {
        // The current song is arrPlay at arrIndex[posIndex]: with arrIndex [2, 0, 1] and posIndex
        // 1 it reads arrPlay.get(0).
        if (musicApp.arrPlay.size() > 0) {
            rlPlaying.setVisibility(View.VISIBLE);
            String s = musicApp.arrPlay.get(musicApp.arrIndex.get(musicApp.posIndex)).getName();
            if (s != null) {
                // A marquee only scrolls while the view is selected, hence setSelected(true).
                tvPlaying.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvPlaying.setSelected(true);
                tvPlaying.setText(s);
            }
            ReadSong.getImageAlbum(getApplicationContext(), musicApp.arrPlay.get(musicApp.arrIndex.get(musicApp.posIndex)).getAlbumId(),
                    imPlaying, share.getDark());
            if (musicApp.isPlay) imPlay.setImageResource(R.drawable.ic_pause);
            else imPlay.setImageResource(R.drawable.ic_play);
        } else {
            rlPlaying.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the fragment on top of the current one instead of replacing it. With isBackStack the
     * back button removes it again, and animation sets the enter and pop-exit animations.
     */
    public void showFragment(Fragment fragment, boolean isBackStack, boolean animation) {
        // Every fragment change through either overload shows the full-screen ad when one is
        // loaded.
        if (adFull.isLoaded()) {
            adFull.showAd();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (animation)
            fragmentTransaction.setCustomAnimations(R.anim.enter, 0, 0, R.anim.exit_popup);
        fragmentTransaction.add(R.id.frame, fragment);
        if (isBackStack)
            fragmentTransaction.addToBackStack(fragment.getTag());
        fragmentTransaction.commit();
    }

    public void showFragment(Fragment fragment) {
        if (adFull.isLoaded()) {
            adFull.showAd();
        }
        FragmentManager manager = getSupportFragmentManager();
        // popBackStack is queued rather than immediate, so the count stays fixed during the loop
        // and one pop is queued per entry, clearing the stack before the replace.
        for (int a = 0; a < manager.getBackStackEntryCount(); a++) {
            manager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frame, fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onItemBottomClick(int position) {
        // Tapping the current tab does nothing; a position outside 0 to 3 only updates pos.
        if (pos != position) {
            switch (position) {
                case 0:
                    showFragment(new LibraryFragment());
                    break;
                case 1:
                    showFragment(new EqualizerFragment());
                    break;
                case 2:
                    showFragment(new SearchFragment());
                    break;
                case 3:
                    showFragment(new SettingFragment());
                    break;
            }
            pos = position;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the play and next buttons set an action; the rl_playing tap opens the player screen
        // instead.
        String action = null;
        switch (v.getId()) {
            case R.id.im_play_playing:
                action = "play";
                break;
            case R.id.im_next_playing:
                action = "next";
                break;
            case R.id.rl_playing:
                startActivity(new Intent(this, ActivityPlay.class));
                break;
        }
        if (action != null) {
            Intent intent = new Intent(this, MusicService.class);
            intent.setAction(action);
            startService(intent);
        }
    }

    public void removeAds(View view) {
        billingKha.onStart();
    }

    public ArrayList<ItemAlbum> getArrAlbum() {
        return musicApp.arrAlbum;
    }

    /**
     * Appends to the existing album list rather than replacing it.
     */
    public void setArrAlbum(ArrayList<ItemAlbum> arrAlbum) {
        musicApp.arrAlbum.addAll(arrAlbum);
    }

    public ArrayList<ItemArtist> getArrArtist() {
        return musicApp.arrArtist;
    }

    public ArrayList<ItemSong> getArrSong() {
        // Returns a fresh empty list only when musicApp is not yet set; otherwise it returns the
        // shared list itself, so callers' changes affect it.
        return musicApp == null ? new ArrayList<>() : musicApp.arrSong;
    }

    public ArrayList<String> getArrGenres() {
        return musicApp.arrGenres;
    }

    public ArrayList<String> getArrComposer() {
        return musicApp.arrComposer;
    }

    public ArrayList<ItemSong> getSongGenres(String genres) {
        ArrayList<ItemSong> arr = new ArrayList<>();
        for (ItemSong i : musicApp.arrSong) {
            // Exact, case-sensitive match; songs with no genre never match.
            if (i.getGenre() != null && i.getGenre().equals(genres)) {
                arr.add(i);
            }
        }
        return arr;
    }

    public ArrayList<ItemSong> getSongComposer(String composer) {
        ArrayList<ItemSong> arr = new ArrayList<>();
        for (ItemSong i : musicApp.arrSong) {
            if (i.getComposer() != null && i.getComposer().equals(composer)) {
                arr.add(i);
            }
        }
        return arr;
    }

    /**
     * Refreshes the mini player first, then asks MusicService to begin playback with the "start"
     * action.
     */
    public void startSong() {
        updateViewPlaying();
        Intent intent = new Intent(this, MusicService.class);
        intent.setAction("start");
        startService(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (billingKha != null) {
            billingKha.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingKha != null) {
            billingKha.onDestroy();
        }
        // Pairs with the registration in onCreate.
        if (receiver != null) unregisterReceiver(receiver);
    }
}
