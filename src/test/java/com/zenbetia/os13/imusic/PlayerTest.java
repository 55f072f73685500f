/*
 * Robolectric tests of the player screens ActivityPlay and PlayActivity, and of deleting the
 * current song. setUp starts the main activity, queues the library's songs and starts index 1, so
 * every test begins with Harbour playing. After each control, run passes the queued commands to
 * the one kept ServiceController. Screens are built from the intents the app recorded, and their
 * views are read for text, icon resource ids, seek bar values and up-next rows. Touch helpers
 * replay gestures with set event times, and choosePlaylist answers the chooser activity by handing
 * its result back to the screen that asked.
 */
package com.zenbetia.os13.imusic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenbetia.os13.imusic.dialog.DoneDialog;
import com.zenbetia.os13.imusic.fragment.LibraryFragment;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.service.MusicService;
import com.zenbetia.os13.imusic.until.Share;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 19, 20 and 22: the player screens. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity main;
    private MusicApp app;
    private ServiceController<MusicService> svc;

    @Before
    public void setUp() {
        main = SampleLibrary.startMain();
        app = (MusicApp) main.getApplication();
        // Queue the library songs and start index 1, Harbour, so each screen opens on a playing
        // song.
        app.resetArr(app.arrSong);
        app.setPos(1);
        main.startSong();
        run();
    }

    /** Runs the service commands the app sent. */
    private void run() {
        svc = SampleLibrary.runService(svc);
    }

    /**
     * Taps the mini bar, builds ActivityPlay from the intent that tap recorded so its extras reach
     * the screen, and runs the commands its setup sent.
     */
    private ActivityPlay openPlayer() {
        main.findViewById(R.id.rl_playing).performClick();
        ActivityPlay p = Robolectric.buildActivity(ActivityPlay.class, shadowOf(app).getNextStartedActivity()).setup().get();
        run();
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The event time t lets a test space its events, e.g. 1000 ms between down and the first move
     * for a long press; the looper runs after each event.
     */
    private static void touch(View v, int action, float x, float y, long t) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Skips the header rows and returns the names of the songs after them.
     */
    private static List<String> upNext(ListView lv) {
        List<String> s = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) s.add(((ItemSong) lv.getItemAtPosition(i)).getName());
        return s;
    }

    /** Saves playlist 77, answers the playlist chooser the screen opened by tapping it, and checks the Library's copy. */
    private void choosePlaylist(Activity screen) {
        // Playlist 77, named Road, is saved with no songs as the only playlist before the chooser
        // is built.
        ItemAlbum road = new ItemAlbum(77, 0, "", "Road", "");
        road.setArrSong(new ArrayList<>());
        new Share(app).putPlaylist(new ArrayList<>(List.of(road)));
        // The screen asked for the chooser with a started-for-result intent; that intent builds
        // the chooser, whose row at position 1 is then tapped.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        ChoosePlaylistActivity chooser = Robolectric.buildActivity(ChoosePlaylistActivity.class, asked).setup().get();
        ListView lv = chooser.findViewById(R.id.lv);
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        // The chooser's result code and data go back to the screen as its activity result.
        shadowOf(screen).receiveResult(asked, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        shadowOf(getMainLooper()).idle();
        // Main's album list must now end with playlist 77, holding the one added song.
        ItemAlbum shown = main.getArrAlbum().get(main.getArrAlbum().size() - 1);
        assertEquals(77, shown.getAlbumId());
        assertEquals(1, shown.getArrSong().size());
    }

    private List<String> playlist77() {
        List<String> s = new ArrayList<>();
        // Reads the first saved playlist, which is 77 after choosePlaylist, as song names.
        for (ItemSong i : new Share(app).getPlayList().get(0).getArrSong()) s.add(i.getName());
        return s;
    }

    /** Job 19: the player shows the song, time and volume, and its controls drive playback. */
    @Test
    public void playerShowsSongAndControlsPlayback() {
        ActivityPlay p = openPlayer();
        assertEquals("Harbour", text(p, R.id.tv_name));
        assertEquals("Ana Rivers", text(p, R.id.tv_artist));
        // The album art arrives later; idleUntil keeps running the looper until the image has a
        // drawable.
        SampleLibrary.idleUntil(() -> ((ImageView) p.findViewById(R.id.im_album)).getDrawable() != null);
        // The seek bar counts seconds and Harbour is 180 s long, so a tick of 50 shows 00:50
        // elapsed and -02:10 left (180 - 50 = 130 s).
        assertEquals(180, ((SeekBar) p.findViewById(R.id.sb_play)).getMax());
        app.sendBroadcast(new Intent("b_dru").putExtra("data", 50));
        shadowOf(getMainLooper()).idle();
        assertEquals("00:50", text(p, R.id.tv_time));
        assertEquals("-02:10", text(p, R.id.tv_dru));
        assertEquals(50, ((SeekBar) p.findViewById(R.id.sb_play)).getProgress());

        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // The volume is changed directly on AudioManager and a Settings.System change is
        // announced; the volume bar is expected to follow to 3.
        app.getContentResolver().notifyChange(Settings.System.CONTENT_URI, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((SeekBar) p.findViewById(R.id.sb_volume)).getProgress());

        p.findViewById(R.id.im_next).performClick();
        run();
        assertEquals("Night Drive", text(p, R.id.tv_name));
        p.findViewById(R.id.im_pre).performClick();
        run();
        assertEquals("Harbour", text(p, R.id.tv_name));
        // While a song plays, im_play pauses it and shows ic_play_while.
        p.findViewById(R.id.im_play).performClick();
        run();
        assertFalse(app.isPlay);
        assertEquals(R.drawable.ic_play_while, icon(p, R.id.im_play));
    }

    /** Job 19: list toggle, shuffle, repeat, and the up-next list's tap, drag and swipe. */
    @Test
    public void upNextList() {
        ActivityPlay p = openPlayer();
        ListView lv = p.findViewById(R.id.lv);
        // im_list shows the up-next list together with im_small.
        p.findViewById(R.id.im_list).performClick();
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.VISIBLE, p.findViewById(R.id.im_small).getVisibility());
        // Up next holds the songs after index 1, in queue order.
        assertEquals(List.of("Night Drive", "Paper Boats", "Blue Hour", "Small Hours"), upNext(lv));

        int[] icons = {R.drawable.ic_repeat_all, R.drawable.ic_repeat_one, R.drawable.ic_repeat_off};
        // Each repeat tap steps rep 0 → 1 → 2 → 0, with icons for all, one and off, so three taps
        // return to the start value.
        for (int i = 0; i < 3; i++) {
            p.findViewById(R.id.im_repeat).performClick();
            assertEquals((i + 1) % 3, app.rep);
            assertEquals(icons[i], icon(p, R.id.im_repeat));
        }
        p.findViewById(R.id.im_shuffle).performClick();
        assertTrue(app.random);
        assertEquals(R.drawable.ic_shuffle_on, icon(p, R.id.im_shuffle));
        // Shuffle keeps Harbour current at valueIndex, and up next lists the 5 - posIndex songs
        // after it in the six-song queue.
        assertEquals("Harbour", app.arrPlay.get(app.valueIndex).getName());
        assertEquals(5 - app.posIndex, upNext(lv).size());
        p.findViewById(R.id.im_shuffle).performClick();
        assertFalse(app.random);
        assertEquals(List.of("Night Drive", "Paper Boats", "Blue Hour", "Small Hours"), upNext(lv));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = lv.getChildAt(1);
        // Holding row 1 for 1000 ms, then moving to 10 px inside row 2 and lifting, swaps Night
        // Drive and Paper Boats.
        float y = row.getTop() + row.getHeight() / 2f, below = lv.getChildAt(2).getTop() + 10;
        touch(lv, MotionEvent.ACTION_DOWN, 20, y, 0);
        touch(lv, MotionEvent.ACTION_MOVE, 20, y, 1000);
        touch(lv, MotionEvent.ACTION_MOVE, 20, below, 1100);
        touch(lv, MotionEvent.ACTION_UP, 20, below, 1200);
        assertEquals(List.of("Paper Boats", "Night Drive", "Blue Hour", "Small Hours"), upNext(lv));

        // A 230 px move to the right on that row within 100 ms removes Night Drive from up next
        // and from arrPlay, six songs down to five.
        touch(lv, MotionEvent.ACTION_DOWN, 20, below, 2000);
        touch(lv, MotionEvent.ACTION_MOVE, 250, below, 2050);
        touch(lv, MotionEvent.ACTION_UP, 250, below, 2100);
        assertEquals(List.of("Paper Boats", "Blue Hour", "Small Hours"), upNext(lv));
        assertEquals(5, app.arrPlay.size());

        // Tapping row 1 plays Paper Boats, and up next then shows only the songs after it.
        lv.performItemClick(lv.getChildAt(1), 1, 1);
        run();
        assertEquals("Paper Boats", text(p, R.id.tv_name));
        assertEquals(List.of("Blue Hour", "Small Hours"), upNext(lv));
        // A second im_list tap hides im_small.
        p.findViewById(R.id.im_list).performClick();
        assertEquals(View.GONE, p.findViewById(R.id.im_small).getVisibility());
    }

    /** Job 19: the More dialog (like, add to playlist); swipe down and Back close the player. */
    @Test
    public void moreDialogAndClosing() {
        ActivityPlay p = openPlayer();
        p.findViewById(R.id.im_more).performClick();
        // Like saves Harbour to favorites and shows a DoneDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_like).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DoneDialog);
        assertEquals("Harbour", new Share(app).getArrFav().get(0).getName());

        p.findViewById(R.id.im_next).performClick();
        run();
        p.findViewById(R.id.im_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_list).performClick();
        // Add to playlist on the next song, Night Drive, opens the chooser.
        choosePlaylist(p);
        assertEquals(List.of("Night Drive"), playlist77());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DoneDialog);

        View root = p.findViewById(R.id.rl_play);
        // A 340 px drag down from y 60 within 150 ms closes the player once a second of looper
        // time has passed.
        touch(root, MotionEvent.ACTION_DOWN, 100, 60, 0);
        touch(root, MotionEvent.ACTION_MOVE, 100, 160, 50);
        touch(root, MotionEvent.ACTION_MOVE, 100, 400, 100);
        touch(root, MotionEvent.ACTION_UP, 100, 400, 150);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(p.isFinishing());

        ActivityPlay q = openPlayer();
        // Back does not finish the screen at once; it finishes within the following second.
        q.onBackPressed();
        assertFalse(q.isFinishing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(q.isFinishing());
    }

    /** Job 20: PlayActivity shows the song and does the same jobs in its own layout. */
    @Test
    public void oldPlayer() {
        // PlayActivity is built with no intent and still shows the playing song.
        PlayActivity p = Robolectric.buildActivity(PlayActivity.class).setup().get();
        run();
        assertEquals("Harbour", text(p, R.id.tv_name_play));
        assertEquals("Ana Rivers", text(p, R.id.tv_artist_play));
        assertEquals(180, ((SeekBar) p.findViewById(R.id.sb_play)).getMax());
        app.sendBroadcast(new Intent("b_dru").putExtra("data", 50));
        shadowOf(getMainLooper()).idle();
        assertEquals("00:50", text(p, R.id.tv_time));

        p.findViewById(R.id.im_next_play).performClick();
        run();
        assertEquals("Night Drive", text(p, R.id.tv_name_play));
        p.findViewById(R.id.im_play_play).performClick();
        run();
        assertFalse(app.isPlay);
        // The repeat row steps to repeat all; shuffle is turned on and then off again, so up next
        // keeps queue order.
        p.findViewById(R.id.ll_repeat).performClick();
        assertEquals(R.drawable.ic_all_repeat, icon(p, R.id.im_rep));
        p.findViewById(R.id.ll_shuffle).performClick();
        assertTrue(app.random);
        p.findViewById(R.id.ll_shuffle).performClick();

        ListView lv = p.findViewById(R.id.lv);
        // After Night Drive, up next lists the three later songs.
        assertEquals(List.of("Paper Boats", "Blue Hour", "Small Hours"), upNext(lv));
        // A click with a null view at position 2 is expected to play Blue Hour.
        lv.performItemClick(null, 2, 2);
        run();
        assertEquals("Blue Hour", text(p, R.id.tv_name_play));

        p.findViewById(R.id.im_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_like).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DoneDialog);
        assertEquals("Blue Hour", new Share(app).getArrFav().get(0).getName());
        // Add to playlist now puts Blue Hour into playlist 77.
        p.findViewById(R.id.im_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_add_list).performClick();
        choosePlaylist(p);
        assertEquals(List.of("Blue Hour"), playlist77());
    }

    /** Job 22: deleting the current song leaves the queue and the library; main reloads. */
    @Test
    public void deleteCurrentSong() {
        ActivityPlay p = openPlayer();
        // As Android does, the screen beneath is paused, and also stopped and saved unless the
        // player's window is translucent.
        Instrumentation ins = InstrumentationRegistry.getInstrumentation();
        ins.callActivityOnPause(main);
        if (!p.obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent}).getBoolean(0, false)) {
            ins.callActivityOnStop(main);
            ins.callActivityOnSaveInstanceState(main, new Bundle());
        }
        // Kept so it can be compared with the Library fragment shown after the delete.
        Object library = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        p.findViewById(R.id.im_more).performClick();
        // Delete, then confirm through the dialog view whose id is 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        run();
        assertTrue(p.isFinishing());
        // Harbour leaves the six-song queue, and Night Drive becomes current and keeps playing.
        assertEquals(5, app.arrPlay.size());
        assertEquals("Night Drive", app.arrPlay.get(app.valueIndex).getName());
        assertTrue(app.isPlay);
        // The main screen's reload is awaited until a DoneDialog appears; after that it must show
        // a new LibraryFragment.
        SampleLibrary.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DoneDialog);
        Object now = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        assertTrue(now instanceof LibraryFragment && now != library);
        // MediaStore no longer has a row titled Harbour, and main's song list lacks it too.
        try (Cursor c = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media.TITLE + "=?", new String[]{"Harbour"}, null)) {
            assertEquals(0, c.getCount());
        }
        for (ItemSong s : main.getArrSong()) assertNotEquals("Harbour", s.getName());
    }
}
