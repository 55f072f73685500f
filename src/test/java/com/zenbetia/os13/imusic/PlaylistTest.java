/*
 * Drives the playlist and album screens through Robolectric the way a user would, then checks what
 * lands in Share, in MainActivity's album and song lists, and in MusicApp's play queue. Input is
 * clicks on views, taps inside the latest dialog, and results handed back with receiveResult.
 * State passes between screens as JSON in the "data" extra, or as a long playlist id. Each share()
 * call builds a new Share that reads what earlier steps stored. Almost every click is followed by
 * idle(), so work posted to the main looper has run before the next assertion looks at views or
 * stored data.
 */
package com.zenbetia.os13.imusic;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static com.zenbetia.os13.imusic.SampleLibrary.current;
import static com.zenbetia.os13.imusic.SampleLibrary.find;
import static com.zenbetia.os13.imusic.SampleLibrary.top;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 11 to 15: playlists, album/playlist page, new playlist, choose songs, choose playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public class PlaylistTest {
    /**
     * Encodes playlists for fake results and decodes returned "data" extras, since the activities
     * exchange ItemAlbum and ItemSong objects as JSON strings.
     */
    private final Gson gson = new Gson();

    /** Job 11: playlists after the new row, sort by title/date, new row adds one, a row opens it. */
    @Test
    public void playlists() {
        // Two playlists are stored before MainActivity starts: Zed dated 200 and Alpha dated 100,
        // both with negative ids and the one-song list built by playlist().
        Share share = share();
        share.putPlaylist(list(playlist(-1, "Zed", 200), playlist(-2, "Alpha", 100)));
        MainActivity main = SampleLibrary.startMain();
        // ll_list opens the playlists page, which becomes the top fragment once the looper is
        // drained.
        main.findViewById(R.id.ll_list).performClick();
        idle();
        Fragment f = top(main);
        ListView lv = find(f.getView(), ListView.class);
        // Adapter position 1 holds null, the row for making a new playlist, which is why names()
        // starts reading at position 2.
        assertNull(lv.getAdapter().getItem(1));
        assertEquals(Arrays.asList("Zed", "Alpha"), names(lv));
        // tv_right opens the sort dialog; the view with id 1 inside it sorts by title, and that
        // choice is stored in Share as 1.
        f.getView().findViewById(R.id.tv_right).performClick();
        dialogTap(1);
        assertEquals(Arrays.asList("Alpha", "Zed"), names(lv));
        assertEquals(1, share.getSortPlaylist());

        // Tapping the null row at position 1 launches NewPlaylistActivity for a result instead of
        // opening a page.
        lv.performItemClick(null, 1, 0);
        IntentForResult it = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NewPlaylistActivity.class.getName(), it.intent.getComponent().getClassName());
        // A fake result carries the new playlist as JSON; the page inserts it, keeps title order
        // (Alpha, Middle, Zed) and stores it, bringing Share to three playlists.
        shadowOf(main).receiveResult(it.intent, RESULT_OK,
                new Intent().putExtra("data", gson.toJson(playlist(-3, "Middle", 300))));
        idle();
        assertEquals(Arrays.asList("Alpha", "Middle", "Zed"), names(lv));
        assertEquals(3, share.getPlayList().size());

        // Position 3 is the second name after the two leading positions, here Middle, and its page
        // shows that name in tv_name_album.
        lv.performItemClick(null, 3, 0);
        idle();
        assertEquals("Middle", text(top(main).getView(), R.id.tv_name_album));
    }

    /** Job 12: album page header/footer, tap plays, More: play next, add to queue, play, add to playlist, delete. */
    @Test
    public void albumPage() {
        // One stored playlist, Mix with id -1, gives the later add-to-playlist step its target.
        share().putPlaylist(list(playlist(-1, "Mix", 100)));
        MainActivity main = SampleLibrary.startMain();
        MusicApp app = (MusicApp) main.getApplication();
        // Opens the first album in the grid, City Lines, which holds two songs.
        View page = openAlbum(main, 0);
        assertEquals("City Lines", text(page, R.id.tv_name_album));
        assertEquals("The Lanterns", text(page, R.id.tv_artist_album));
        // The footer counts the songs and the whole minutes of their total length.
        assertEquals("2 songs, 7 minute", text(page, R.id.tv_footer));
        // List position 2 is the album's second song; tapping it makes Paper Boats current and
        // starts the player service with action "start".
        find(page, ListView.class).performItemClick(null, 2, 0);
        assertEquals("Paper Boats", current(app));
        assertEquals("start", shadowOf(app).getNextStartedService().getAction());

        // rl_top_list (play next) inserts both album songs right after the current song, the
        // second of the queue, giving four entries in play order.
        more(page, R.id.rl_top_list);
        assertEquals(Arrays.asList("Night Drive", "Paper Boats", "Night Drive", "Paper Boats"), queue(app));
        // rl_down_list appends the album at the end, positions 4 and 5, without changing the
        // current song.
        more(page, R.id.rl_down_list);
        assertEquals(Arrays.asList("Night Drive", "Paper Boats"), queue(app).subList(4, 6));
        assertEquals("Paper Boats", current(app));
        // im_play_more_album plays the album: the queue shrinks back to its two songs and the
        // first becomes current.
        more(page, R.id.im_play_more_album);
        assertEquals(Arrays.asList("Night Drive", "Paper Boats"), queue(app));
        assertEquals("Night Drive", current(app));

        // rl_add_list asks ChoosePlaylistActivity for a target. Returning id -1 adds the album's
        // two songs to Mix, 1 + 2 = 3, both in Share and in the playlist entry at the end of
        // MainActivity's album list.
        more(page, R.id.rl_add_list);
        IntentForResult it = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ChoosePlaylistActivity.class.getName(), it.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(it.intent, RESULT_OK, new Intent().putExtra("data", -1L));
        idle();
        assertEquals(3, share().getPlayList().get(0).getArrSong().size());
        assertEquals(3, main.getArrAlbum().get(main.getArrAlbum().size() - 1).getArrSong().size());

        // rl_delete asks for confirmation and the view with id 2 confirms. After that the album's
        // rows are gone from MediaStore and from both in-memory lists, and the page gives way to
        // LibraryFragment.
        more(page, R.id.rl_delete);
        dialogTap(2);
        try (Cursor c = main.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "album=?", new String[]{"City Lines"}, null)) {
            assertEquals(0, c.getCount());
        }
        for (ItemAlbum a : main.getArrAlbum()) assertNotEquals("City Lines", a.getName());
        for (ItemSong s : main.getArrSong()) assertNotEquals("City Lines", s.getAlbum());
        assertTrue(top(main) instanceof com.zenbetia.os13.imusic.fragment.LibraryFragment);
    }

    /** Job 12: a playlist page's Edit returns the edited playlist; More delete removes it from Share. */
    @Test
    public void playlistPage() {
        // Mix is stored before start, so the playlists page lists it at adapter position 2.
        share().putPlaylist(list(playlist(-1, "Mix", 100)));
        MainActivity main = SampleLibrary.startMain();
        main.findViewById(R.id.ll_list).performClick();
        idle();
        find(top(main).getView(), ListView.class).performItemClick(null, 2, 0);
        idle();
        View page = top(main).getView();
        // Mix holds one 180-second song, so the footer reads 1 song and 180 / 60 = 3 minutes.
        assertEquals("1 songs, 3 minute", text(page, R.id.tv_footer));
        TextView edit = page.findViewById(R.id.tv_right);
        // On a playlist page tv_right is shown as an Edit button.
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        IntentForResult it = shadowOf(main).getNextStartedActivityForResult();
        // The edit request intent is run in a real NewPlaylistActivity, so the prefilled name and
        // the returned result come from that screen rather than being built here.
        NewPlaylistActivity np = Robolectric.buildActivity(NewPlaylistActivity.class, it.intent).setup().get();
        EditText name = np.findViewById(R.id.edt_name_new_playlist);
        assertEquals("Mix", name.getText().toString());
        name.setText("Mix 2");
        np.findViewById(R.id.tv_done).performClick();
        // That result intent is handed back to MainActivity, which renames both the page header
        // and the stored playlist.
        shadowOf(main).receiveResult(it.intent, RESULT_OK, shadowOf(np).getResultIntent());
        idle();
        assertEquals("Mix 2", text(page, R.id.tv_name_album));
        assertEquals("Mix 2", share().getPlayList().get(0).getName());

        // Deleting through More with confirm id 2 empties Share. MainActivity's album list then
        // keeps only positive ids, so the playlist, whose id is negative, is gone from it too.
        more(page, R.id.rl_delete);
        dialogTap(2);
        assertTrue(share().getPlayList().isEmpty());
        for (ItemAlbum a : main.getArrAlbum()) assertTrue(a.getAlbumId() > 0);
    }

    /** Rule: MoreDialog's like toggles the album (album constructor) and the song (song constructor) in Share. */
    @Test
    public void likeAndUnlike() {
        MainActivity main = SampleLibrary.startMain();
        MusicApp app = (MusicApp) main.getApplication();
        // Grid album 1 is First Light.
        View page = openAlbum(main, 1);
        // rl_like in the album page's More dialog toggles the album in the favourite albums: the
        // first tap adds it, the second removes it.
        more(page, R.id.rl_like);
        assertEquals(1, share().getArrFavAlbum().size());
        assertEquals("First Light", share().getArrFavAlbum().get(0).getName());
        more(page, R.id.rl_like);
        assertTrue(share().getArrFavAlbum().isEmpty());

        // Playing the album's first row makes it current. rl_playing then starts ActivityPlay,
        // whose intent is taken from the application shadow and built into a real activity.
        find(page, ListView.class).performItemClick(null, 1, 0);
        main.findViewById(R.id.rl_playing).performClick();
        ActivityPlay play = Robolectric.buildActivity(ActivityPlay.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        List<Integer> sizes = new ArrayList<>();
        // Three like taps from the player's More dialog toggle the current song in the favourites,
        // so the stored count goes 1, 0, 1.
        for (int i = 0; i < 3; i++) {
            play.findViewById(R.id.im_more).performClick();
            dialogTap(R.id.rl_like);
            sizes.add(share().getArrFav().size());
        }
        assertEquals(Arrays.asList(1, 0, 1), sizes);
        assertEquals("Morning Light", share().getArrFav().get(0).getName());
    }

    /** Job 13 and its rule: Done refuses an empty name or no songs; songs, drag, swipe, cover, Done returns it. */
    @Test
    public void newPlaylist() {
        // Loads the sample library so ChooseSongActivity has songs to list.
        SampleLibrary.install();
        NewPlaylistActivity act = Robolectric.buildActivity(NewPlaylistActivity.class).setup().get();
        EditText name = act.findViewById(R.id.edt_name_new_playlist);
        // Done is tapped twice, once with no name and once with a name but no songs; each shows
        // the same toast, and neither finishes nor sets a result.
        act.findViewById(R.id.tv_done).performClick();
        name.setText("Road");
        act.findViewById(R.id.tv_done).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Name or Songs Empty", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        assertNull(shadowOf(act).getResultIntent());

        // ll_new_playlist asks ChooseSongActivity for songs; the helper runs it on that request
        // and taps rows 0, 1 and 2, which the new playlist lists in tap order.
        act.findViewById(R.id.ll_new_playlist).performClick();
        IntentForResult it = shadowOf(act).getNextStartedActivityForResult();
        shadowOf(act).receiveResult(it.intent, RESULT_OK, chooseSongs(it.intent, 0, 1, 2));
        idle();
        ListView lv = act.findViewById(R.id.lv);
        assertEquals(Arrays.asList("Morning Light", "Harbour", "Night Drive"), songs(lv));
        // A long-press drag moves the first row to third place, then a sideways swipe on row 1
        // removes Night Drive.
        drag(lv, 0, 2, false);
        assertEquals(Arrays.asList("Harbour", "Night Drive", "Morning Light"), songs(lv));
        drag(lv, 1, 1, true);
        assertEquals(Arrays.asList("Harbour", "Morning Light"), songs(lv));

        // With the camera denied, option 2 of im_camera's dialog is tapped and the latest dialog
        // is recorded; reporting request code 4 with the camera still denied must leave it the
        // latest, so no further dialog appears.
        shadowOf(act.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        act.findViewById(R.id.im_camera).performClick();
        dialogTap(2);
        Dialog asked = ShadowDialog.getLatestDialog();
        act.onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA}, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertSame(asked, ShadowDialog.getLatestDialog());
        // Once the camera is granted, the same option launches ACTION_PICK, and the picked image
        // URI becomes the cover.
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        act.findViewById(R.id.im_camera).performClick();
        dialogTap(2);
        it = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, it.intent.getAction());
        Uri cover = Uri.parse("content://media/external/images/media/9");
        shadowOf(act).receiveResult(it.intent, RESULT_OK, new Intent().setData(cover));
        ((EditText) act.findViewById(R.id.edt_describe)).setText("For the drive");
        // The describe text is set before Done, and the returned playlist stores it as its artist.
        act.findViewById(R.id.tv_done).performClick();

        assertTrue(act.isFinishing());
        assertEquals(RESULT_OK, shadowOf(act).getResultCode());
        // The result is the playlist as JSON: the name, the describe text as artist, the cover URI
        // as thumb, id -1, a positive date, and the songs in dragged order, so Morning Light is
        // second.
        ItemAlbum made = gson.fromJson(shadowOf(act).getResultIntent().getStringExtra("data"), ItemAlbum.class);
        assertEquals("Road", made.getName());
        assertEquals("For the drive", made.getArtist());
        assertEquals(cover.toString(), made.getThumb());
        assertEquals(-1, made.getAlbumId());
        assertTrue(made.getDate() > 0);
        assertEquals("Morning Light", made.getArrSong().get(1).getName());
    }

    /** Job 14: Done starts disabled; tapped rows are returned in tap order. */
    @Test
    public void chooseSongs() {
        SampleLibrary.install();
        ChooseSongActivity act = Robolectric.buildActivity(ChooseSongActivity.class).setup().get();
        // Done stays disabled until a row is picked.
        assertFalse(act.findViewById(R.id.tv_done).isEnabled());
        // Rows 4 then 1 are tapped; the returned JSON array keeps tap order, not list order.
        Intent result = chooseSongs(act, 4, 1);
        assertTrue(act.isFinishing());
        assertEquals(RESULT_OK, shadowOf(act).getResultCode());
        ItemSong[] picked = gson.fromJson(result.getStringExtra("data"), ItemSong[].class);
        assertEquals("Blue Hour", picked[0].getName());
        assertEquals("Harbour", picked[1].getName());
        assertEquals(2, picked.length);
    }

    /** Job 15 and its rule: the newest playlist is the shortcut, a row returns its id, new row, Cancel. */
    @Test
    public void choosePlaylist() {
        SampleLibrary.install();
        // Stored order is Old, Newest, Mid, but dates 100, 300 and 200 make Newest the most
        // recent.
        share().putPlaylist(list(playlist(-1, "Old", 100), playlist(-2, "Newest", 300), playlist(-3, "Mid", 200)));
        ChoosePlaylistActivity act = Robolectric.buildActivity(ChoosePlaylistActivity.class).setup().get();
        // tv_item_playlist shows the newest playlist by date as a shortcut; tapping it returns
        // that id, -2, and finishes.
        TextView recent = act.findViewById(R.id.tv_item_playlist);
        assertEquals("Newest", recent.getText().toString());
        recent.performClick();
        assertEquals(-2, shadowOf(act).getResultIntent().getLongExtra("data", 0));
        assertTrue(act.isFinishing());

        // Each part builds a fresh activity because the previous one has finished.
        act = Robolectric.buildActivity(ChoosePlaylistActivity.class).setup().get();
        ((ListView) act.findViewById(R.id.lv)).performItemClick(null, 3, 0);
        // List position 3 returns -3, the third stored playlist, so positions 1 to 3 follow stored
        // order and position 0 is the new-playlist row.
        assertEquals(-3, shadowOf(act).getResultIntent().getLongExtra("data", 0));

        act = Robolectric.buildActivity(ChoosePlaylistActivity.class).setup().get();
        ListView lv = act.findViewById(R.id.lv);
        // Position 0 launches NewPlaylistActivity. The returned Fresh is appended to Share at
        // index 3, and the adapter grows to five rows: the new row plus four playlists.
        lv.performItemClick(null, 0, 0);
        IntentForResult it = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(NewPlaylistActivity.class.getName(), it.intent.getComponent().getClassName());
        shadowOf(act).receiveResult(it.intent, RESULT_OK,
                new Intent().putExtra("data", gson.toJson(playlist(-4, "Fresh", 400))));
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("Fresh", share().getPlayList().get(3).getName());
        // Cancel finishes with RESULT_CANCELED and sets no result intent.
        act.findViewById(R.id.tv_cancel).performClick();
        assertTrue(act.isFinishing());
        assertEquals(RESULT_CANCELED, shadowOf(act).getResultCode());
        assertNull(shadowOf(act).getResultIntent());
    }

    /**
     * Runs ChooseSongActivity on the request intent the caller received, so it sees that request's
     * extras.
     */
    private Intent chooseSongs(Intent request, int... rows) {
        return chooseSongs(Robolectric.buildActivity(ChooseSongActivity.class, request).setup().get(), rows);
    }

    /**
     * Waits until six rows are loaded, taps each given row in order, then presses Done. It returns
     * the result intent the activity set, or null if it set none.
     */
    private Intent chooseSongs(ChooseSongActivity act, int... rows) {
        ListView lv = act.findViewById(R.id.lv);
        SampleLibrary.idleUntil(() -> lv.getAdapter().getCount() == 6);
        for (int r : rows) lv.performItemClick(null, r, 0);
        act.findViewById(R.id.tv_done).performClick();
        return shadowOf(act).getResultIntent();
    }

    /** A long press then a move from row to row, or a sideways swipe of row from, on the DragSortListView. */
    private static void drag(ListView lv, int from, int to, boolean swipe) {
        idle();
        // Adapter positions are offset by the header views and by the first visible position to
        // find the child views of rows from and to.
        int h = lv.getHeaderViewsCount();
        View a = lv.getChildAt(h + from - lv.getFirstVisiblePosition());
        View b = lv.getChildAt(h + to - lv.getFirstVisiblePosition());
        // The press lands a quarter across the width at the centre of row from. A swipe ends at
        // 90% of the width, a drag at the centre of row to; for a 720-pixel list, x is 180 and a
        // swipe ends at 648.
        float x = lv.getWidth() / 4f, y = (a.getTop() + a.getBottom()) / 2f;
        float x2 = swipe ? lv.getWidth() * 0.9f : x, y2 = (b.getTop() + b.getBottom()) / 2f;
        // For a drag, the move is stamped past the long-press timeout so it follows a long press;
        // for a swipe it comes only 20 ms after the press. The up event follows 10 ms later.
        long t = SystemClock.uptimeMillis(), late = t + (swipe ? 20 : ViewConfiguration.getLongPressTimeout() + 20);
        touch(lv, t, t, MotionEvent.ACTION_DOWN, x, y);
        touch(lv, t, late, MotionEvent.ACTION_MOVE, x2, y2);
        touch(lv, t, late + 10, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /**
     * Sends one synthetic event with the given press and event times, and recycles it back to
     * MotionEvent's pool after dispatch.
     */
    private static void touch(View v, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Grid positions are offset by two, so album 0 is position 2; returns the view of the page
     * that opens.
     */
    private static View openAlbum(MainActivity main, int album) {
        ((GridView) main.findViewById(R.id.gv)).performItemClick(null, album + 2, 0);
        idle();
        return top(main).getView();
    }

    /**
     * Opens the page's More dialog and taps the row with the given id inside it.
     */
    private static void more(View page, int row) {
        page.findViewById(R.id.im_more_album).performClick();
        dialogTap(row);
    }

    /**
     * Drains the looper before the tap, so the dialog exists, and after it, so the tap's effects
     * are applied; it acts only on the latest dialog.
     */
    private static void dialogTap(int id) {
        idle();
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /**
     * Lists the queue in play order, because arrIndex holds indices into arrPlay.
     */
    private static List<String> queue(MusicApp app) {
        List<String> q = new ArrayList<>();
        for (int i : app.arrIndex) q.add(app.arrPlay.get(i).getName());
        return q;
    }

    /**
     * Reads playlist names from position 2 on, past the two leading positions, the second of which
     * is the null new row.
     */
    private static List<String> names(ListView lv) {
        List<String> n = new ArrayList<>();
        for (int i = 2; i < lv.getAdapter().getCount(); i++) n.add(((ItemAlbum) lv.getAdapter().getItem(i)).getName());
        return n;
    }

    /**
     * Reads song names after the header views, so list positions match song order.
     */
    private static List<String> songs(ListView lv) {
        List<String> n = new ArrayList<>();
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++)
            n.add(((ItemSong) lv.getAdapter().getItem(i)).getName());
        return n;
    }

    /**
     * Each playlist gets its own mutable list holding one 180-second song, Harbour from First
     * Light, so other screens can add songs to it.
     */
    private ItemAlbum playlist(long id, String name, long date) {
        ItemAlbum a = new ItemAlbum(id, 1, "", name, "");
        a.setDate(date);
        a.setArrSong(new ArrayList<>(Arrays.asList(new ItemSong(2, SampleLibrary.path(1), "Harbour",
                "Ana Rivers", "First Light", 180, 1, 1, 1700001000, "Leo Marsh", "2/2", 2021))));
        return a;
    }

    /**
     * Copies into an ArrayList, the list type the tests hand to putPlaylist.
     */
    private static ArrayList<ItemAlbum> list(ItemAlbum... a) {
        return new ArrayList<>(Arrays.asList(a));
    }

    /**
     * A new Share on the application on every call, so each call reads what has been stored so
     * far.
     */
    private static Share share() {
        return new Share(RuntimeEnvironment.getApplication());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task queued on the main looper, including those posted by the code under test.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
