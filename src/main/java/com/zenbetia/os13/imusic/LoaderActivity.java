/*
 * Splash screen that fills the shared MusicApp lists before opening MainActivity. On Android M or
 * later, if OtherUntil.checkPer is true for both storage permissions, it hands over to
 * PermissionActivity instead. Otherwise a worker thread loads albums (device albums plus saved
 * playlists) and songs, then messages the main-thread handler. The handler starts MainActivity
 * unless this screen is already destroyed. Genres, composers and artists keep loading on that
 * thread after the message.
 */
package com.zenbetia.os13.imusic;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.kha.crop.PhotoKha;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.ReadSong;
import com.zenbetia.os13.imusic.until.Share;

import java.util.ArrayList;

public class LoaderActivity extends AppCompatActivity {
    private Handler handler;
    /**
     * Set in onDestroy so a late handler message does not open MainActivity after this screen is
     * gone.
     */
    private boolean isEnd;
    private MusicApp musicApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new PhotoKha(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                OtherUntil.checkPer(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && OtherUntil.checkPer(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startActivity(new Intent(this, PermissionActivity.class));
            finish();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Lets the splash layout draw under the system bars.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            setContentView(R.layout.activity_splash);
            musicApp = (MusicApp) getApplication();
            handler = new Handler(getMainLooper(), message -> {
                if (!isEnd) start();
                return true;
            });
            loadData();
        }
    }

    private void loadData() {
        new Thread(() -> {
            musicApp.arrAlbum = ReadSong.arrAllAlbum(this);
            ArrayList<ItemAlbum> arr = new Share(LoaderActivity.this).getPlayList();
            // Saved playlists join the album list, so later screens see them alongside the device
            // albums.
            if (arr != null && !arr.isEmpty()) musicApp.arrAlbum.addAll(arr);

            musicApp.arrSong = ReadSong.getAllSong(this);
            // Sent before the genre and composer pass, so MainActivity opens as soon as songs
            // exist while the lists below are still being filled on this thread.
            handler.sendEmptyMessage(1);

            for (int a = 0; a < musicApp.arrSong.size(); a++) {
                //get Genre
                String genre = ReadSong.getGenres(this, musicApp.arrSong.get(a).getIdSong());
                musicApp.arrSong.get(a).setGenre(genre);
                if (genre != null && !genre.isEmpty()) {
                    boolean newGenre = true;
                    // A linear scan keeps arrGenres free of duplicates, in first-seen order.
                    for (String s : musicApp.arrGenres) {
                        if (s.equals(genre)) {
                            newGenre = false;
                            break;
                        }
                    }
                    if (newGenre) musicApp.arrGenres.add(genre);
                }

                //get composer
                if (musicApp.arrSong.get(a).getComposer() != null && !musicApp.arrSong.get(a).getComposer().isEmpty()) {
                    boolean newComposer = true;
                    // Same duplicate check for composers, comparing with equals so case
                    // differences count as distinct names.
                    for (String s : musicApp.arrComposer) {
                        if (s.equals(musicApp.arrSong.get(a).getComposer())) {
                            newComposer = false;
                            break;
                        }
                    }
                    if (newComposer) musicApp.arrComposer.add(musicApp.arrSong.get(a).getComposer());
                }
            }
            musicApp.arrArtist = ReadSong.arrAllArtists(this);
        }).start();
    }

    private void start() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        isEnd = true;
        super.onDestroy();
    }
}
