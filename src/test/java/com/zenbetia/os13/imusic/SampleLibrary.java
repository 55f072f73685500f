package com.zenbetia.os13.imusic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenbetia.os13.imusic.service.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import device.MediaStoreProvider;

/**
 * The device's side, for the start and the tests: a small sample library put into the media
 * stand-in, the files' genres told to Robolectric's MediaMetadataRetriever and their lengths to
 * its MediaPlayer, and the storage permissions granted; then the few screen lookups the tests
 * share.
 */
public final class SampleLibrary {
    /** Title, artist, album, composer, genre, seconds. */
    public static final String[][] SONGS = {
            {"Morning Light", "Ana Rivers", "First Light", "Ana Rivers", "Pop", "200"},
            {"Harbour", "Ana Rivers", "First Light", "Leo Marsh", "Pop", "180"},
            {"Night Drive", "The Lanterns", "City Lines", "Leo Marsh", "Rock", "250"},
            {"Paper Boats", "The Lanterns", "City Lines", "", "Rock", "215"},
            {"Blue Hour", "Mira Sol", "Quiet Rooms", "Mira Sol", "Jazz", "305"},
            {"Small Hours", "Mira Sol", "Quiet Rooms", "Mira Sol", "Jazz", "190"},
    };

    private SampleLibrary() {
    }

    public static String path(int song) {
        return "/sdcard/Music/" + SONGS[song][0].replace(' ', '_') + ".mp3";
    }

    /** Fills the device and grants the storage permissions. */
    public static Application install() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (int i = 0; i < SONGS.length; i++) {
            String[] s = SONGS[i];
            ContentValues v = new ContentValues();
            v.put(MediaStore.Audio.Media.TITLE, s[0]);
            v.put(MediaStore.Audio.Media.ARTIST, s[1]);
            v.put(MediaStore.Audio.Media.ALBUM, s[2]);
            v.put(MediaStore.Audio.Media.COMPOSER, s[3]);
            v.put(MediaStore.Audio.Media.DATA, path(i));
            v.put(MediaStore.Audio.Media.DURATION, Integer.parseInt(s[5]) * 1000);
            v.put(MediaStore.Audio.Media.DATE_MODIFIED, 1700000000 + i * 1000);
            v.put(MediaStore.Audio.Media.TRACK, (i % 2 + 1) + "/2");
            v.put(MediaStore.Audio.Media.YEAR, 2020 + i);
            v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            Uri row = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, row),
                    MediaMetadataRetriever.METADATA_KEY_GENRE, s[4]);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(path(i)))),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(s[5]) * 1000, 0));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        return app;
    }

    /**
     * Fills the device, launches LoaderActivity as Android does, follows it to MainActivity once
     * the whole library (artists last) is loaded, and returns that.
     */
    public static MainActivity startMain() {
        Application app = install();
        Robolectric.buildActivity(LoaderActivity.class).setup();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        idleUntil(() -> ((MusicApp) app).arrArtist != null);
        return main;
    }

    /**
     * Runs the MusicService commands the app has sent, as Android would, on svc (created by the
     * first command when null), and returns it.
     */
    public static ServiceController<MusicService> runService(ServiceController<MusicService> svc) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (svc == null) svc = Robolectric.buildService(MusicService.class, i).create();
            svc.withIntent(i).startCommand(0, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return svc;
    }

    /** Runs the main looper, and lets background threads work, until the condition holds. */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment MainActivity shows. */
    public static Fragment top(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The first view of class c in v's tree, v included, or null. */
    public static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    /** The name of the song playing. */
    public static String current(MusicApp app) {
        return app.arrPlay.get(app.arrIndex.get(app.posIndex)).getName();
    }
}
