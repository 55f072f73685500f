/*
 * Checks the launch paths. LoaderActivity, PermissionActivity and ActivitySplash each route to the
 * next activity depending on storage permission, the active network and the saved paid flag, and
 * the loader fills MusicApp's library lists. Tests build activities with Robolectric and read
 * where they went through next, which consumes the started-activity intents one at a time.
 * Permission results are delivered by calling onRequestPermissionsResult directly with chosen
 * grant codes, after the shadow application's grants are set to match.
 */
package com.zenbetia.os13.imusic;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.until.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The two storage permissions the start screens check and request together, in this order.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Job 1: the launcher asks for permission first; granted, it loads the library (saved playlists too) and opens MainActivity. */
    @Test
    public void loaderAsksPermissionThenLoadsLibrary() {
        Application app = RuntimeEnvironment.getApplication();
        // With storage denied, the loader finishes during setup and opens PermissionActivity
        // instead of loading.
        shadowOf(app).denyPermissions(STORAGE);
        assertTrue(Robolectric.buildActivity(LoaderActivity.class).setup().get().isFinishing());
        assertEquals(PermissionActivity.class.getName(), next(app));

        SampleLibrary.install();
        // A saved playlist, an ItemAlbum with id -1, must appear in arrAlbum after the three
        // device albums.
        new Share(app).putPlaylist(new ArrayList<>(List.of(new ItemAlbum(-1, 0, null, "Road Trip", ""))));
        MusicApp m = (MusicApp) app;
        Robolectric.buildActivity(LoaderActivity.class).setup();
        // The test waits for arrArtist to be set before it reads any of the loaded lists.
        SampleLibrary.idleUntil(() -> m.arrArtist != null);
        assertEquals(MainActivity.class.getName(), next(app));
        assertEquals(List.of("City Lines", "First Light", "Quiet Rooms", "Road Trip"),
                m.arrAlbum.stream().map(ItemAlbum::getName).collect(Collectors.toList()));
        assertEquals(6, m.arrSong.size());
        // Genres come out as Pop, Rock, Jazz, the order in which they first occur in SONGS. Paper
        // Boats' empty composer adds no entry to arrComposer.
        assertEquals(List.of("Pop", "Rock", "Jazz"), m.arrGenres);
        assertEquals(List.of("Ana Rivers", "Leo Marsh", "Mira Sol"), m.arrComposer);
        assertEquals(3, m.arrArtist.size());
    }

    /** Job 2: the permission screen asks on Ok; refused it stays and a tap asks again; granted it goes on loading. */
    @Test
    public void permissionScreenAsksUntilGranted() {
        Application app = SampleLibrary.install();
        shadowOf(app).denyPermissions(STORAGE);
        PermissionActivity act = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        // The screen shows its dialog at start but requests nothing until the dialog's button is
        // tapped.
        assertNull(shadowOf(act).getLastRequestedPermission());
        PermissionsRequest req = tapOk(act);
        assertArrayEquals(STORAGE, req.requestedPermissions);
        // With both permissions denied, the screen stays open and starts nothing.
        act.onRequestPermissionsResult(req.requestCode, STORAGE, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        assertFalse(act.isFinishing());
        assertNull(next(app));

        // A tap on the content view shows a new dialog.
        act.findViewById(android.R.id.content).performClick();
        assertNotSame(first, ShadowDialog.getLatestDialog());
        req = tapOk(act);
        // Grants are set on the application before the result is delivered, so the device state
        // matches the reported result.
        shadowOf(app).grantPermissions(STORAGE);
        act.onRequestPermissionsResult(req.requestCode, STORAGE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(act.isFinishing());
        Intent loader = shadowOf(app).getNextStartedActivity();
        assertEquals(LoaderActivity.class.getName(), loader.getComponent().getClassName());
        // Follows the started intent into LoaderActivity, which starts MainActivity once loading
        // is done.
        Robolectric.buildActivity(LoaderActivity.class, loader).setup();
        SampleLibrary.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), next(app));
    }

    /** Job 3: ActivitySplash routes to permission, at once to MainActivity offline or paid, else after the ad's 15 s wait. */
    @Test
    public void splashRoutes() {
        Application app = SampleLibrary.install();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(app).denyPermissions(STORAGE);
        splash();
        assertEquals(PermissionActivity.class.getName(), next(app));

        shadowOf(app).grantPermissions(STORAGE);
        // Storage is granted but there is no active network, so the splash finishes at once and
        // opens MainActivity.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(splash().isFinishing());
        assertEquals(MainActivity.class.getName(), next(app));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Writes pay straight into kha_share_save, the preference file ShareSave reads. The splash
        // then treats the app as paid and skips the wait.
        app.getSharedPreferences("kha_share_save", 0).edit().putBoolean("pay", true).commit();
        splash();
        assertEquals(MainActivity.class.getName(), next(app));

        app.getSharedPreferences("kha_share_save", 0).edit().putBoolean("pay", false).commit();
        ActivitySplash s = splash();
        // Unpaid and online: nothing has started at 14 s on the looper clock, and MainActivity
        // starts at 15 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertNull(next(app));
        assertFalse(s.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), next(app));
        assertTrue(s.isFinishing());

        // Backed out and destroyed before 15 s pass, the splash must start nothing when the wait
        // would have ended.
        ActivityController<ActivitySplash> left = Robolectric.buildActivity(ActivitySplash.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertNull(next(app));
    }

    private static ActivitySplash splash() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    private static PermissionsRequest tapOk(PermissionActivity act) {
        // Clicks the dialog's view with id 2 and drops one started-activity intent so a later next
        // does not read it. Then returns the last permission request.
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        shadowOf(act.getApplication()).getNextStartedActivity();
        return shadowOf(act).getLastRequestedPermission();
    }

    /**
     * Returns the class name of the next started activity and consumes it; null when nothing was
     * started.
     */
    private static String next(Application app) {
        Intent i = shadowOf(app).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
