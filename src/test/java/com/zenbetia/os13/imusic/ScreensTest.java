/*
 * Drives the Favorites, Search and Settings screens of a MainActivity started over the six-song
 * sample library through clicks, text and touches. It checks the lists shown, the play queue kept
 * in MusicApp and what Share saves. Each test starts its own MainActivity: tab opens a bottom-bar
 * screen, rows reads song names from a ListView, and idle drains the main looper so posted work
 * lands before an assertion. Settings changes recreate MainActivity, so the test follows them
 * through Created, which collects activities as they are created; the newest one is the last
 * entry.
 */
package com.zenbetia.os13.imusic;

import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static com.zenbetia.os13.imusic.SampleLibrary.current;
import static com.zenbetia.os13.imusic.SampleLibrary.find;
import static com.zenbetia.os13.imusic.SampleLibrary.top;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.kha.crop.ActivityAds;
import com.kha.crop.until.ShareSave;
import com.zenbetia.os13.imusic.fragment.LibraryFragment;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10, 16 and 18: Favorites, Search and Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreensTest {

    /** Job 10: liked songs plus the songs of liked albums and playlists; sort, play, shuffle, tap plays from that song. */
    @Test
    public void favorites() {
        MainActivity main = SampleLibrary.startMain();
        MusicApp app = (MusicApp) main.getApplication();
        Share share = new Share(main);
        // Likes one song, then saves two liked albums: the library's album at index 2 and Mix, a
        // one-song album built here that holds the song at index 1. Favorites must gather all
        // three sources.
        share.putArrFav(new ArrayList<>(Arrays.asList(main.getArrSong().get(3))));
        ItemAlbum mix = new ItemAlbum(-1, 1, "", "Mix", "");
        mix.setArrSong(new ArrayList<>(Arrays.asList(main.getArrSong().get(1))));
        share.putArrFavAlbum(new ArrayList<>(Arrays.asList(main.getArrAlbum().get(2), mix)));
        main.findViewById(R.id.ll_favorites).performClick();
        idle();
        View page = top(main).getView();
        ListView lv = find(page, ListView.class);
        // Rows start at 1, skipping the list's first item. The expected order is the liked song,
        // then the liked album's two songs, then Mix's song.
        assertEquals(Arrays.asList("Paper Boats", "Blue Hour", "Small Hours", "Harbour"), rows(lv, 1));

        // tv_right opens the sort dialog. Its view with id 1 reorders the rows by title and saves
        // sort mode 1 in Share.
        page.findViewById(R.id.tv_right).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(1).performClick();
        idle();
        assertEquals(Arrays.asList("Blue Hour", "Harbour", "Paper Boats", "Small Hours"), rows(lv, 1));
        assertEquals(1, share.getSortSong());

        // Play starts in order from the first song row, which is Blue Hour after sorting. It
        // clears shuffle and sends MusicService a start intent, which getNextStartedService
        // consumes.
        page.findViewById(R.id.ll_play).performClick();
        assertFalse(app.random);
        assertEquals("Blue Hour", current(app));
        assertEquals("start", shadowOf(app).getNextStartedService().getAction());
        // Shuffle turns random on and queues the same four songs.
        page.findViewById(R.id.ll_shuffle).performClick();
        assertTrue(app.random);
        assertEquals(4, app.arrPlay.size());
        // Position 4 is the fourth song row because position 0 is the skipped item (Blue Hour,
        // Harbour, Paper Boats, Small Hours). The tap plays Small Hours and turns shuffle back
        // off.
        lv.performItemClick(null, 4, 0);
        assertFalse(app.random);
        assertEquals("Small Hours", current(app));
    }

    /** Job 16 and SongSearchAdapter.filter: title/artist/album, any case, empty restores, no stacking; tap plays. */
    @Test
    public void search() {
        MainActivity main = SampleLibrary.startMain();
        MusicApp app = (MusicApp) main.getApplication();
        // Tab 2 is Search. setText runs the filter at once, so each assertion right after it sees
        // the filtered list.
        tab(main, 2);
        EditText edt = main.findViewById(R.id.edt_search);
        ListView lv = main.findViewById(R.id.lv);
        // Matching ignores case and also looks at the artist: LANTERNS finds both songs by The
        // Lanterns.
        edt.setText("LANTERNS");
        assertEquals(Arrays.asList("Night Drive", "Paper Boats"), rows(lv, 0));
        edt.setText("Hour");
        assertEquals(Arrays.asList("Blue Hour", "Small Hours"), rows(lv, 0));
        // Empty text restores all six songs. Each new query filters the full list, not the
        // previous result.
        edt.setText("");
        assertEquals(6, lv.getAdapter().getCount());
        // light matches Morning Light by its title and Harbour by its album, First Light.
        edt.setText("light");
        assertEquals(Arrays.asList("Morning Light", "Harbour"), rows(lv, 0));

        // Tapping position 1 plays Harbour, with only the two filtered songs as the queue.
        lv.performItemClick(null, 1, 0);
        assertEquals(2, app.arrPlay.size());
        assertEquals("Harbour", current(app));
        assertEquals("start", shadowOf(app).getNextStartedService().getAction());
    }

    /** Job 18: Rate, More apps, Remove ads, background from the gallery, dark switch; screens follow. */
    @Test
    public void settings() {
        MainActivity main = SampleLibrary.startMain();
        Application app = main.getApplication();
        // Registered before anything is recreated, so each new MainActivity lands at the end of
        // created.
        List<Activity> created = new ArrayList<>();
        app.registerActivityLifecycleCallbacks(new Created(created));
        tab(main, 3);
        main.findViewById(R.id.tv_rate).performClick();
        // getNextStartedActivity consumes each launch, so every check reads the intent started by
        // the click just before it.
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), rate.getDataString());
        main.findViewById(R.id.tv_more).performClick();
        assertEquals(ActivityAds.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Remove ads only shows a toast; the saved paid flag stays false.
        main.findViewById(R.id.tv_remove).performClick();
        assertEquals("Purchases are unavailable", ShadowToast.getTextOfLatestToast());
        assertFalse(new ShareSave(app).getPay());

        // A result for request code 4 with CAMERA denied must open no new dialog, so the latest
        // dialog is still the one captured before it.
        Dialog before = ShadowDialog.getLatestDialog();
        top(main).onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertSame(before, ShadowDialog.getLatestDialog());
        // The background dialog's view with id 2 starts an ACTION_PICK for a result. Returning an
        // image URI with RESULT_OK saves it as the background and recreates MainActivity.
        main.findViewById(R.id.tv_background).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/5");
        shadowOf(main).receiveResult(pick.intent, RESULT_OK, new Intent().setData(image));
        idle();
        assertEquals(image.toString(), new Share(app).getBackground());
        assertTrue(main.isDestroyed());
        // The recreated activity is the last one created; later steps must use it, not the
        // destroyed one.
        main = (MainActivity) created.get(created.size() - 1);

        tab(main, 3);
        View sw = main.findViewById(R.id.switch_button);
        // A down and an up 50 ms apart at the same point act as a tap that toggles the switch.
        // Dark mode is saved and MainActivity is recreated again.
        long t = SystemClock.uptimeMillis();
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        assertTrue(new Share(app).getDark());
        assertTrue(main.isDestroyed());
        main = (MainActivity) created.get(created.size() - 1);
        // After this recreation the top fragment is LibraryFragment, and its ll_bg background is
        // plain black.
        Fragment library = top(main);
        assertTrue(library instanceof LibraryFragment);
        assertEquals(Color.BLACK, ((ColorDrawable) library.getView().findViewById(R.id.ll_bg).getBackground()).getColor());
    }

    /**
     * Clicks the i-th child of the bottom bar, then drains the looper so the chosen screen is
     * shown before the caller looks at it.
     */
    private static void tab(MainActivity main, int i) {
        ((ViewGroup) main.findViewById(R.id.ll_bottom)).getChildAt(i).performClick();
        idle();
    }

    /**
     * Collects the names of the adapter's items from position from to the end. Every item must be
     * an ItemSong, or the cast throws.
     */
    private static List<String> rows(ListView lv, int from) {
        List<String> n = new ArrayList<>();
        for (int i = from; i < lv.getAdapter().getCount(); i++) n.add(((ItemSong) lv.getAdapter().getItem(i)).getName());
        return n;
    }

    /**
     * Runs the tasks queued on the main looper that are due now, without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records each activity into list in creation order; the other callbacks do nothing.
     */
    private static final class Created implements Application.ActivityLifecycleCallbacks {
        private final List<Activity> list;

        Created(List<Activity> list) {
            this.list = list;
        }

        @Override public void onActivityCreated(Activity a, Bundle b) { list.add(a); }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }
}
