/*
 * Robolectric tests of playback and of the equalizer tab. Each test starts the main activity,
 * records every MediaPlayer shadow as it is created, starts songs through MusicApp and
 * MainActivity, and runs the resulting service commands through one reused ServiceController. The
 * checks read the newest player's data source, position and state, the broadcasts the app sends,
 * the service's foreground notification, and MusicApp fields such as isPlay, rep and posIndex. A
 * custom Equalizer shadow supplies a level range and two presets, so the tab can be driven through
 * its switch, band seek bars and preset dialog.
 */
package com.zenbetia.os13.imusic;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.zenbetia.os13.imusic.custom.VerticalSeekBar;
import com.zenbetia.os13.imusic.service.MusicControl;
import com.zenbetia.os13.imusic.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** Job 21 (MusicService with MusicControl) and its rules, and job 17 (equalizer tab). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DeviceEqualizer.class)
public class PlaybackTest {
    /** The device's equalizer: levels -1500..1500 mB, presets "Flat" and "Rock". */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Answers three parameter queries with fixed values and leaves every other id to
         * ShadowEqualizer. The first int of p is the parameter id and, for a preset name, the
         * second int is the preset index, so p is read in native order.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer p) {
            p.order(ByteOrder.nativeOrder());
            // Eight bytes leave room for each answer, the largest being four: two shorts for the
            // range, or four name bytes.
            ByteBuffer v = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE: v.putShort((short) -1500).putShort((short) 1500); break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: v.putShort((short) 2); break;
                case Equalizer.PARAM_GET_PRESET_NAME: v.put((p.getInt(4) == 0 ? "Flat" : "Rock").getBytes()); break;
                default: return super.getDefaultParameter(p);
            }
            // flip sets the limit to the bytes written and rewinds to 0, so the caller reads
            // exactly the answer, e.g. 2 bytes for the preset count.
            v.flip();
            return Optional.of(v);
        }
    }

    /**
     * Every ShadowMediaPlayer in creation order; the last one is the current player, and the size
     * shows whether a command created a new one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private MainActivity main;
    private MusicApp app;
    private ServiceController<MusicService> svc;

    @Before
    public void setUp() {
        // Registered before the main activity starts, so players made from the first command on
        // are all recorded.
        ShadowMediaPlayer.setCreateListener((mp, s) -> players.add(s));
        main = SampleLibrary.startMain();
        app = (MusicApp) main.getApplication();
    }

    /**
     * Resets the queue to the library's songs, sets the position, asks main to start, and runs the
     * command that results.
     */
    private void play(int pos) {
        app.resetArr(app.arrSong);
        app.setPos(pos);
        main.startSong();
        run();
    }

    /** Runs the service commands the app sent. */
    private void run() {
        svc = SampleLibrary.runService(svc);
    }

    /**
     * Addresses the intent to MusicService, starts it and runs it.
     */
    private void send(Intent i) {
        app.startService(i.setClass(app, MusicService.class));
        run();
    }

    private ShadowMediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /**
     * Checks that the newest player opened the file for the song at that index, is really playing,
     * and that the app's isPlay flag agrees.
     */
    private void assertPlays(int song) {
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(new File(SampleLibrary.path(song)))), player().getDataSource());
        assertTrue(player().isReallyPlaying());
        assertTrue(app.isPlay);
    }

    /**
     * Collects the data extra of each b_dru broadcast (-1 if absent), then clears all recorded
     * broadcasts so the next call sees only later ones; a first call in a test just discards old
     * ones.
     */
    private List<Integer> ticks() {
        List<Integer> d = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents())
            if ("b_dru".equals(i.getAction())) d.add(i.getIntExtra("data", -1));
        shadowOf(app).clearBroadcastIntents();
        return d;
    }

    /**
     * Requires the foreground notification to be ongoing, then inflates its content RemoteViews
     * into a throwaway parent so text and buttons can be read and clicked; each call rebuilds from
     * the latest notification.
     */
    private View notification() {
        Notification n = shadowOf(svc.get()).getLastForegroundNotification();
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private static int icon(View v) {
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    /** Job 21: play, pause, next, previous, seek, close; the notification and its buttons. */
    @Test
    public void playbackAndNotification() {
        play(1);
        assertPlays(1);
        View n = notification();
        assertEquals("Harbour", ((TextView) n.findViewById(R.id.tv_name_noti)).getText().toString());
        assertEquals("Ana Rivers", ((TextView) n.findViewById(R.id.tv_artist_noti)).getText().toString());
        Notification note = shadowOf(svc.get()).getLastForegroundNotification();
        // The notification's tap intent must target ActivityPlay; getSavedIntent reads it from the
        // PendingIntent shadow.
        assertEquals(ActivityPlay.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        main.findViewById(R.id.im_play_playing).performClick();
        run();
        assertFalse(player().isReallyPlaying());
        assertFalse(app.isPlay);
        // While paused, the notification button at im_album shows ic_play_while, and clicking it
        // resumes Harbour.
        assertEquals(R.drawable.ic_play_while, icon(notification().findViewById(R.id.im_album)));
        notification().findViewById(R.id.im_album).performClick();
        run();
        assertPlays(1);

        // The seek_to extra is in seconds: 90 becomes a player position of 90000 ms.
        send(new Intent("seek_to").putExtra("seek_to", 90));
        assertEquals(90000, player().getCurrentPositionRaw());

        notification().findViewById(R.id.im_next).performClick();
        run();
        // Next builds a new player for song 2 and ends the old one, which the second-newest entry
        // shows.
        assertPlays(2);
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 2).getState());
        assertEquals("Night Drive", ((TextView) notification().findViewById(R.id.tv_name_noti)).getText().toString());
        notification().findViewById(R.id.im_pre).performClick();
        run();
        assertPlays(1);

        // Cleared first, so the close action's own broadcast is at index 0.
        shadowOf(app).clearBroadcastIntents();
        notification().findViewById(R.id.im_close_noti).performClick();
        run();
        assertFalse(app.isPlay);
        // Close leaves the player stopped rather than ended, sends update_activity first, and has
        // the service stop itself.
        assertEquals(ShadowMediaPlayer.State.STOPPED, player().getState());
        assertEquals("update_activity", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(shadowOf(svc.get()).isStoppedBySelf());
    }

    /** Job 21: the position goes out each second while a player screen shows, and only then. */
    @Test
    public void positionBroadcastWhilePlayerShows() {
        play(0);
        // The player screen is built after playback has started; the run that follows carries out
        // whatever the screen sent the service.
        ActivityController<ActivityPlay> screen = Robolectric.buildActivity(ActivityPlay.class).setup();
        run();
        // Discards broadcasts from before the clock moves.
        ticks();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time give one tick per second, carrying the position in seconds
        // (1, 2, 3), and the screen shows 00:03.
        assertEquals(List.of(1, 2, 3), ticks());
        assertEquals("00:03", ((TextView) screen.get().findViewById(R.id.tv_time)).getText().toString());
        // Once the screen is paused and stopped and its commands have run, three more seconds
        // produce no ticks.
        screen.pause().stop();
        run();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(), ticks());
    }

    /** Rule: the end of a song under repeat off, all and one. */
    @Test
    public void songEndFollowsRepeatMode() {
        app.rep = MusicControl.REP_OFF;
        play(2);
        // With repeat off, completion moves from index 2 to 3; idle runs what the listener posted.
        player().invokeCompletionListener();
        shadowOf(getMainLooper()).idle();
        assertPlays(3);

        // Index 5 is the last of the six queued songs: with repeat off, its end sends a single
        // tick of 0, clears isPlay and creates no new player.
        play(5);
        ticks();
        int made = players.size();
        player().invokeCompletionListener();
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(0), ticks());
        assertFalse(app.isPlay);
        assertEquals(made, players.size());

        // Repeat all wraps from the last index to 0, with no idle needed.
        app.rep = MusicControl.REP_ON;
        play(5);
        player().invokeCompletionListener();
        assertPlays(0);
        assertEquals(0, app.posIndex);

        // Repeat one replays the same index; at index 0 this is checked to take exactly one new
        // player while posIndex stays 0.
        app.rep = MusicControl.REP_ONE;
        play(3);
        player().invokeCompletionListener();
        assertPlays(3);
        play(0);
        made = players.size();
        player().invokeCompletionListener();
        assertEquals(made + 1, players.size());
        assertPlays(0);
        assertEquals(0, app.posIndex);
    }

    /** Rule: previous restarts the song after 5 s and goes back a song before that. */
    @Test
    public void previousRestartsAfterFiveSeconds() {
        play(3);
        // Six seconds in, past the five-second mark, pre reopens song 3 in a new player at under
        // one second.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        int made = players.size();
        send(new Intent("pre"));
        assertEquals(made + 1, players.size());
        assertPlays(3);
        assertTrue(player().getCurrentPositionRaw() < 1000);
        // The new player has only run four seconds, so pre now steps back to song 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        send(new Intent("pre"));
        assertPlays(2);
    }

    /** Job 17: equalizer tab without and with a playing song, bands, switch, presets. */
    @Test
    public void equalizerTab() {
        ViewGroup tabs = main.findViewById(R.id.ll_bottom);
        // Tab 1 is the equalizer; with nothing playing, the switch still sets enableEqualizer, and
        // the preset button only toasts.
        tabs.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        ((SwitchButton) main.findViewById(R.id.switch_button)).toggle();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(app.enableEqualizer);
        main.findViewById(R.id.tv_custom).performClick();
        assertEquals("Please play music", ShadowToast.getTextOfLatestToast());

        // After a song starts, leaving the tab and opening it again rebuilds the screen, and the
        // app's Equalizer is now enabled because of the earlier switch.
        play(0);
        tabs.getChildAt(0).performClick();
        tabs.getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(app.mEqualizer.getEnabled());
        VerticalSeekBar band = main.findViewById(R.id.sb_1);
        assertTrue(band.isEnabled());
        // A touch a quarter of the way down band 0 maps into the shadow's -1500..1500 mB range
        // from the top: 1500 - 0.25 * 3000 = 750 mB, shown as 7 dB in whole decibels.
        float y = band.getHeight() / 4f;
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(750, app.mEqualizer.getBandLevel((short) 0));
        assertEquals("7 dB", ((TextView) main.findViewById(R.id.tv_change_1)).getText().toString());
        // Moving to the next song keeps the band at 750.
        main.findViewById(R.id.im_next_playing).performClick();
        run();
        assertEquals(750, app.mEqualizer.getBandLevel((short) 0));

        main.findViewById(R.id.tv_custom).performClick();
        // Dialog view id 2 selects preset 1, the second preset, which is Rock in DeviceEqualizer.
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        assertEquals(1, app.mEqualizer.getCurrentPreset());

        ((SwitchButton) main.findViewById(R.id.switch_button)).toggle();
        // Switching off disables both the Equalizer and the band bar.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(app.mEqualizer.getEnabled());
        assertFalse(band.isEnabled());
    }
}
