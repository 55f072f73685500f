/*
 * Robolectric tests that drive the main screen with taps and Back presses, then check which
 * fragment is on top, what its list shows, which toasts appear and which commands reach the music
 * service. Each test first calls start, which opens the main activity through SampleLibrary and
 * keeps its MusicApp; the tests read or overwrite that app's fields arrSong, arrPlay and random.
 * Helpers find the top fragment's list, click positions in it, read item names and pick sort
 * options from the dialog. After each click the main looper runs, so posted work and fragment
 * transactions finish before the asserts. Playback commands are checked by action and then handed
 * on through play, which passes the service controller from one call to the next.
 */
package com.zenbetia.os13.imusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenbetia.os13.imusic.fragment.AlbumFragment;
import com.zenbetia.os13.imusic.fragment.ArtistFragment;
import com.zenbetia.os13.imusic.fragment.ComposerFragment;
import com.zenbetia.os13.imusic.fragment.EqualizerFragment;
import com.zenbetia.os13.imusic.fragment.FavoritesFragment;
import com.zenbetia.os13.imusic.fragment.GenresFragment;
import com.zenbetia.os13.imusic.fragment.LibraryFragment;
import com.zenbetia.os13.imusic.fragment.ListFragment;
import com.zenbetia.os13.imusic.fragment.PlayListFragment;
import com.zenbetia.os13.imusic.fragment.SearchFragment;
import com.zenbetia.os13.imusic.fragment.SettingFragment;
import com.zenbetia.os13.imusic.fragment.SongFragment;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemArtist;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.service.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private MainActivity main;
    private MusicApp app;
    /**
     * Carried between play calls: SampleLibrary.runService receives the previous controller, and
     * its return value replaces it.
     */
    private ServiceController<MusicService> service;

    /** Job 4: the bottom tabs switch screens; the mini bar shows the song, play/pause and next reach the service, a tap opens the player. */
    @Test
    public void tabsAndMiniPlayer() {
        start();
        ViewGroup tabs = main.findViewById(R.id.ll_bottom);
        Class<?>[] screens = {LibraryFragment.class, EqualizerFragment.class, SearchFragment.class, SettingFragment.class};
        // Visits tabs 1, 2, 3 and then 0, so the loop ends back on the Library tab that the rest
        // of the test uses; i picks both the tab child and the expected fragment class.
        for (int i : new int[]{1, 2, 3, 0}) {
            tabs.getChildAt(i).performClick();
            idle(0);
            assertEquals(screens[i], top().getClass());
        }
        View bar = main.findViewById(R.id.rl_playing);
        // Nothing has played yet, so the mini bar is still hidden.
        assertEquals(View.GONE, bar.getVisibility());

        main.findViewById(R.id.ll_song).performClick();
        // The song screen gets 400 ms of main-looper time before its Play button is tapped.
        idle(400);
        tap(R.id.ll_play);
        // Play on the song screen sends a start command; once it has run, the bar shows the first
        // title-sorted song with a pause icon.
        play("start");
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Blue Hour", barText());
        assertEquals(R.drawable.ic_pause, playIcon());
        // The bar's play button sends the play action while a song plays; after it runs, the icon
        // shows play again.
        main.findViewById(R.id.im_play_playing).performClick();
        play("play");
        assertEquals(R.drawable.ic_play, playIcon());
        // Next moves to Harbour, second in the title-sorted queue, and the icon goes back to
        // pause.
        main.findViewById(R.id.im_next_playing).performClick();
        play("next");
        assertEquals("Harbour", barText());
        assertEquals(R.drawable.ic_pause, playIcon());
        bar.performClick();
        // getNextStartedActivity returns the intent Robolectric recorded for the bar tap rather
        // than a launched screen.
        assertEquals(ActivityPlay.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 5: the seven rows open their screens, the grid's album opens its songs, empty and unloaded categories toast. */
    @Test
    public void libraryRowsAndAlbumGrid() {
        start();
        // The Library screen opens on its album grid; names drops entries that are not songs,
        // albums, artists or strings, so the positions passed to click count every adapter entry.
        assertEquals(List.of("City Lines", "First Light", "Quiet Rooms"), names(list()));
        click(3);
        assertEquals(ListFragment.class, top().getClass());
        assertEquals(List.of("Morning Light", "Harbour"), names(list()));
        // The footer sums the opened album: its song count and their total length.
        assertEquals("2 songs, 6 minute", ((TextView) top().getView().findViewById(R.id.tv_footer)).getText().toString());
        // Back returns to Library; idle lets the fragment pop finish before the rows are clicked.
        main.getOnBackPressedDispatcher().onBackPressed();
        idle(0);
        int[] rows = {R.id.ll_list, R.id.ll_artist, R.id.ll_album, R.id.ll_song, R.id.ll_favorites, R.id.ll_composer, R.id.ll_genres};
        Class<?>[] screens = {PlayListFragment.class, ArtistFragment.class, AlbumFragment.class, SongFragment.class,
                FavoritesFragment.class, ComposerFragment.class, GenresFragment.class};
        // Each row must open its own screen, and the Back after it puts Library on top again for
        // the next row.
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            idle(0);
            assertEquals(screens[i], top().getClass());
            main.getOnBackPressedDispatcher().onBackPressed();
            idle(0);
        }

        // From here the data behind the rows is changed in place: a cleared list must toast empty
        // and a null list must toast loading, both already on the click with no idle.
        app.arrGenres.clear();
        main.findViewById(R.id.ll_genres).performClick();
        assertEquals("empty", ShadowToast.getTextOfLatestToast());
        app.arrArtist = null;
        main.findViewById(R.id.ll_artist).performClick();
        assertEquals("loading", ShadowToast.getTextOfLatestToast());
        app.arrSong = null;
        // Reset so that the earlier loading toast cannot satisfy the next check.
        ShadowToast.reset();
        main.findViewById(R.id.ll_song).performClick();
        assertEquals("loading", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // With arrSong null, an album in the grid also only toasts, and Library stays on top.
        click(2);
        assertEquals("loading", ShadowToast.getTextOfLatestToast());
        assertEquals(LibraryFragment.class, top().getClass());
    }

    /** Job 6: the album grid sorts by title, then by artist (saved for next time); Play and Shuffle queue every album's songs. */
    @Test
    public void albumsSortAndPlayAll() {
        start();
        main.findViewById(R.id.ll_album).performClick();
        idle(0);
        assertEquals(List.of("City Lines", "First Light", "Quiet Rooms"), names(list()));
        // Option 2 orders the albums by artist.
        sort(2);
        List<String> byArtist = List.of("First Light", "Quiet Rooms", "City Lines");
        assertEquals(byArtist, names(list()));
        // Back and reopen: the artist order holds in the new fragment, so the choice outlives the
        // old screen.
        main.getOnBackPressedDispatcher().onBackPressed();
        main.findViewById(R.id.ll_album).performClick();
        idle(0);
        assertEquals(byArtist, names(list()));

        // Play on the grid queues the songs of every album, six in all, and starts the first of
        // them.
        tap(R.id.ll_play);
        play("start");
        List<String> all = List.of("Morning Light", "Harbour", "Blue Hour", "Small Hours", "Night Drive", "Paper Boats");
        assertEquals(all, names(app.arrPlay));
        assertEquals("Morning Light", barText());
        // After Shuffle only the random flag changes; arrPlay keeps the same order.
        tap(R.id.ll_shuffle);
        play("start");
        assertTrue(app.random);
        assertEquals(all, names(app.arrPlay));
    }

    /** Job 7: the artist list; an artist opens only that artist's songs. */
    @Test
    public void artistOpensItsSongs() {
        start();
        main.findViewById(R.id.ll_artist).performClick();
        idle(0);
        assertEquals(List.of("Ana Rivers", "The Lanterns", "Mira Sol"), names(list()));
        click(2);
        assertEquals(SongFragment.class, top().getClass());
        assertEquals(List.of("Night Drive", "Paper Boats"), names(list()));
    }

    /** Job 8: songs sorted by title, re-sorted by date (saved); Play, Shuffle and a tap play from the right song; albums keep their order. */
    @Test
    public void songsSortPlayAndTap() {
        start();
        main.findViewById(R.id.ll_song).performClick();
        // The song list is read after 400 ms of looper time, sorted by title.
        idle(400);
        assertEquals(List.of("Blue Hour", "Harbour", "Morning Light", "Night Drive", "Paper Boats", "Small Hours"),
                names(list()));
        // Option 3 orders songs by date; like the album sort, it still applies after Back and
        // reopening.
        sort(3);
        List<String> byDate = List.of("Small Hours", "Blue Hour", "Paper Boats", "Night Drive", "Harbour", "Morning Light");
        assertEquals(byDate, names(list()));
        main.getOnBackPressedDispatcher().onBackPressed();
        main.findViewById(R.id.ll_song).performClick();
        idle(400);
        assertEquals(byDate, names(list()));

        tap(R.id.ll_play);
        play("start");
        // Play uses the on-screen order as the queue and starts its first song.
        assertEquals(byDate, names(app.arrPlay));
        assertEquals("Small Hours", barText());
        tap(R.id.ll_shuffle);
        play("start");
        assertTrue(app.random);
        // Tapping the row at position 4 is expected to play Night Drive, the fourth entry of
        // byDate, to clear the random flag that Shuffle just set, and to keep the queue in date
        // order.
        click(4);
        play("start");
        assertEquals(false, app.random);
        assertEquals(byDate, names(app.arrPlay));
        assertEquals("Night Drive", barText());
        main.getOnBackPressedDispatcher().onBackPressed();
        idle(0);
        // Back on Library, the album at position 3 lists its songs as in libraryRowsAndAlbumGrid,
        // so the song sort does not reach album lists.
        click(3);
        assertEquals(List.of("Morning Light", "Harbour"), names(list()));
    }

    /** Job 9: a genre row and a composer row open their songs. */
    @Test
    public void genreAndComposerOpenSongs() {
        start();
        main.findViewById(R.id.ll_genres).performClick();
        idle(0);
        // Genres appear in this fixed order, and position 2 is expected to list the two songs
        // below.
        assertEquals(List.of("Pop", "Rock", "Jazz"), names(list()));
        click(2);
        assertEquals(List.of("Night Drive", "Paper Boats"), names(list()));
        main.getOnBackPressedDispatcher().onBackPressed();
        // Two Back presses leave the genre's song list and then the genre list.
        main.getOnBackPressedDispatcher().onBackPressed();
        main.findViewById(R.id.ll_composer).performClick();
        idle(0);
        assertEquals(List.of("Ana Rivers", "Leo Marsh", "Mira Sol"), names(list()));
        click(2);
        assertEquals(List.of("Harbour", "Night Drive"), names(list()));
    }

    /**
     * Every test calls this first; main and app stay null until it runs.
     */
    private void start() {
        main = SampleLibrary.startMain();
        app = (MusicApp) main.getApplication();
    }

    /**
     * Runs everything already queued on the main looper, then advances the clock by ms and runs
     * what falls due, so delayed posts up to that time also run; idle(0) only drains what is
     * ready.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment top() {
        return SampleLibrary.top(main);
    }

    /**
     * Looks the id up in the top fragment's view, not in the whole activity, then drains the
     * looper.
     */
    private void tap(int id) {
        top().getView().findViewById(id).performClick();
        idle(0);
    }

    /**
     * Opens the sort dialog from the top fragment's tv_right view and taps the dialog view whose
     * id equals row; the options are found by these numeric ids.
     */
    private void sort(int row) {
        tap(R.id.tv_right);
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        idle(0);
    }

    private AbsListView list() {
        return SampleLibrary.find(top().getView(), AbsListView.class);
    }

    /**
     * Turns the adapter position into a child index by subtracting the first visible position
     * (position 3 with the list at 0 uses child 3) and passes the item id with it.
     */
    private void click(int position) {
        AbsListView l = list();
        l.performItemClick(l.getChildAt(position - l.getFirstVisiblePosition()), position, l.getItemIdAtPosition(position));
        idle(0);
    }

    /**
     * Reads every adapter entry by position and hands the entries to the list overload.
     */
    private static List<String> names(AbsListView l) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < l.getCount(); i++) items.add(l.getItemAtPosition(i));
        return names(items);
    }

    /**
     * Maps each known item type to its name and skips anything else, null included, since
     * instanceof is false for null.
     */
    private static List<String> names(List<?> items) {
        List<String> out = new ArrayList<>();
        for (Object o : items) {
            if (o instanceof ItemSong) out.add(((ItemSong) o).getName());
            else if (o instanceof ItemAlbum) out.add(((ItemAlbum) o).getName());
            else if (o instanceof ItemArtist) out.add(((ItemArtist) o).getName());
            else if (o instanceof String) out.add((String) o);
        }
        return out;
    }

    /**
     * peekNextStartedService returns the oldest service intent still queued without removing it,
     * so this only checks its action before runService gets the kept controller.
     */
    private void play(String action) {
        assertEquals(action, shadowOf(app).peekNextStartedService().getAction());
        service = SampleLibrary.runService(service);
    }

    private String barText() {
        return ((TextView) main.findViewById(R.id.tv_name_playing)).getText().toString();
    }

    /**
     * Returns the drawable resource the icon was created from, so it can be compared with
     * R.drawable ids.
     */
    private int playIcon() {
        return shadowOf(((ImageView) main.findViewById(R.id.im_play_playing)).getDrawable()).getCreatedFromResId();
    }
}
