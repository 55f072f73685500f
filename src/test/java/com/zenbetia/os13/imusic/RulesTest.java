/*
 * Unit checks of the rules behind the screens, with no activity started: MusicApp's play queue,
 * Share's stored playlists, favourites and equalizer offsets, and OtherUntil's sorts and time
 * text. The queue keeps songs in arrPlay and the play order in arrIndex, as indices into arrPlay.
 * posIndex is the position within arrIndex and valueIndex the song index found there, and each
 * queue test checks that these stay in step. Share is re-created to show that values come back
 * from storage, and Robolectric gives each test a fresh application.
 */
package com.zenbetia.os13.imusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbetia.os13.imusic.custom.VerticalSeekBar;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/** Rules under the jobs: the play queue, stored settings and lists, sorting and time text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The same application object, also seen as MusicApp so the queue fields can be read and set
     * directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MusicApp music = (MusicApp) app;

    /**
     * Song i has id i, path /s/i.mp3, name "Song i" and length 60 + i, so songs are told apart by
     * index.
     */
    private static ItemSong song(int i) {
        return new ItemSong(i, "/s/" + i + ".mp3", "Song " + i, "Artist", "Album", 60 + i, 1, 2, 100 + i, "", "1/2", 2020);
    }

    /**
     * Builds songs from index from, inclusive, to index to, exclusive.
     */
    private static ArrayList<ItemSong> songs(int from, int to) {
        ArrayList<ItemSong> list = new ArrayList<>();
        for (int i = from; i < to; i++) list.add(song(i));
        return list;
    }

    /**
     * The identity order 0..n-1 that an unshuffled queue has.
     */
    private static List<Integer> range(int n) {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(i);
        return list;
    }

    /** Queue: resetArr replaces the queue, order 0..n-1 or a shuffle of it, from position 0. */
    @Test
    public void resetArrStartsNewOrder() {
        ArrayList<ItemSong> twenty = songs(0, 20);
        // With random set, resetArr shuffles: the sorted indices still cover 0..19 but the order
        // differs. A shuffle of 20 landing on the identity has odds of one in 20 factorial.
        music.random = true;
        music.resetArr(twenty);
        assertEquals(twenty, music.arrPlay);
        List<Integer> sorted = new ArrayList<>(music.arrIndex);
        sorted.sort(null);
        assertEquals(range(20), sorted);
        assertNotEquals(range(20), music.arrIndex);
        assertEquals(0, music.posIndex);
        assertEquals((int) music.arrIndex.get(0), music.valueIndex);

        // A non-random reset drops the earlier position 2 and restarts at 0 in identity order.
        music.setPos(2);
        music.random = false;
        music.resetArr(songs(30, 33));
        assertEquals(3, music.arrPlay.size());
        assertEquals(range(3), music.arrIndex);
        assertEquals(0, music.posIndex);
        assertEquals(0, music.valueIndex);
    }

    /** Queue: addSong as play next goes after the current song (5, 6 give current, 5, 6), else at the end; an empty queue starts fresh. */
    @Test
    public void addSongPlacesSongs() {
        ArrayList<ItemSong> first = songs(0, 2);
        // On an empty queue, addSong simply starts a queue from the given songs.
        music.addSong(first, true);
        assertEquals(first, music.arrPlay);
        assertEquals(range(2), music.arrIndex);
        assertEquals(0, music.valueIndex);

        music.resetArr(songs(0, 5));
        music.setPos(2);
        ArrayList<ItemSong> next = songs(5, 7);
        // Play next appends songs 5 and 6 to arrPlay at indices 5 and 6 and inserts those indices
        // right after posIndex 2, giving 0, 1, 2, 5, 6, 3, 4. The current song stays index 2.
        music.addSong(next, true);
        assertEquals(Arrays.asList(0, 1, 2, 5, 6, 3, 4), music.arrIndex);
        assertSame(next.get(1), music.arrPlay.get(6));
        assertEquals(2, music.valueIndex);
        // Adding at the end appends index 7; next then moves posIndex to 3, whose value is 5.
        music.addSong(songs(7, 8), false);
        assertEquals(Arrays.asList(0, 1, 2, 5, 6, 3, 4, 7), music.arrIndex);
        music.next();
        assertEquals(5, music.valueIndex);
    }

    /** Queue: turning shuffle on and off keeps the same song current. */
    @Test
    public void setRandomKeepsCurrentSong() {
        music.resetArr(songs(0, 20));
        music.setPos(7);
        ItemSong current = music.arrPlay.get(7);
        // Shuffling keeps song 7 at the current position of the new order, so next followed by pre
        // lands back on it.
        music.setRandom();
        assertTrue(music.random);
        assertNotEquals(range(20), music.arrIndex);
        assertSame(current, music.arrPlay.get(music.arrIndex.get(music.posIndex)));
        music.next();
        music.pre();
        assertSame(current, music.arrPlay.get(music.valueIndex));
        // Turning shuffle off restores the identity order, and posIndex becomes 7, the song's own
        // index.
        music.setRandom();
        assertEquals(range(20), music.arrIndex);
        assertEquals(7, music.posIndex);
        assertSame(current, music.arrPlay.get(music.valueIndex));
    }

    /** Player controls: next/pre wrap at the ends, an out-of-range position falls back to 0, repeat cycles 0, 1, 2, 0. */
    @Test
    public void steppingAndRepeat() {
        music.resetArr(songs(0, 3));
        // pre on the first of three songs wraps to 2, and next from 2 wraps back to 0.
        music.pre();
        assertEquals(2, music.posIndex);
        assertEquals(2, music.valueIndex);
        music.next();
        assertEquals(0, music.posIndex);
        assertEquals(0, music.valueIndex);

        music.setRandom();
        // Position 3 is out of range for three songs, so setPos falls back to 0, whose value in
        // the shuffled order is arrIndex[0].
        music.setPos(3);
        assertEquals(0, music.posIndex);
        assertEquals((int) music.arrIndex.get(0), music.valueIndex);

        // The repeat mode is read before each setRepeat call, showing the cycle 0, 1, 2 and back
        // to 0.
        int[] reps = new int[4];
        for (int i = 0; i < 4; i++) {
            reps[i] = music.rep;
            music.setRepeat();
        }
        assertEquals("[0, 1, 2, 0]", Arrays.toString(reps));
    }

    /** Saved playlists: stored with their songs and read back; nothing stored is null, "[]" is empty. */
    @Test
    public void storedPlaylists() {
        // Nothing stored yields null, while a stored empty list comes back as an empty list.
        assertNull(new Share(app).getPlayList());
        new Share(app).putPlaylist(new ArrayList<>());
        assertEquals(0, new Share(app).getPlayList().size());

        ItemAlbum list = new ItemAlbum(9, 2, "", "Road", "");
        list.setDate(500);
        list.setArrSong(songs(3, 5));
        // Dates and song fields, including the path, survive the round trip, and a second entry
        // created without songs still comes back by name.
        new Share(app).putPlaylist(new ArrayList<>(Arrays.asList(list, new ItemAlbum(10, 0, "", "Empty", ""))));
        ArrayList<ItemAlbum> back = new Share(app).getPlayList();
        assertEquals(2, back.size());
        assertEquals("Road", back.get(0).getName());
        assertEquals(500, back.get(0).getDate());
        assertEquals("Song 4", back.get(0).getArrSong().get(1).getName());
        assertEquals("/s/4.mp3", back.get(0).getArrSong().get(1).getData());
        assertEquals("Empty", back.get(1).getName());
    }

    /** Favourites: songs round trip, an album added is appended, a list replaces the albums. */
    @Test
    public void favourites() {
        Share share = new Share(app);
        assertNull(share.getArrFav());
        // putArrFav stores the song list, and a new Share reads it back in order.
        share.putArrFav(songs(1, 3));
        assertEquals("Song 2", new Share(app).getArrFav().get(1).getName());

        // Given one album, putArrFavAlbum appends it; given a list, it replaces the stored albums,
        // shown by removing One and storing the rest.
        share.putArrFavAlbum(new ItemAlbum(1, 1, "", "One", "A"));
        share.putArrFavAlbum(new ItemAlbum(2, 1, "", "Two", "B"));
        ArrayList<ItemAlbum> albums = new Share(app).getArrFavAlbum();
        assertEquals(2, albums.size());
        assertEquals("One", albums.get(0).getName());
        assertEquals("Two", albums.get(1).getName());
        albums.remove(0);
        share.putArrFavAlbum(albums);
        assertEquals(1, share.getArrFavAlbum().size());
        assertEquals("Two", share.getArrFavAlbum().get(0).getName());
    }

    /**
     * Five bars, one per band, each ranging 0..3000 to match the -1500..1500 level range used
     * below.
     */
    private VerticalSeekBar[] bars() {
        VerticalSeekBar[] bars = new VerticalSeekBar[5];
        for (int i = 0; i < 5; i++) {
            bars[i] = new VerticalSeekBar(app, null);
            bars[i].setMax(3000);
        }
        return bars;
    }

    private TextView[] labels() {
        TextView[] labels = new TextView[5];
        for (int i = 0; i < 5; i++) labels[i] = new TextView(app);
        return labels;
    }

    /** Equalizer: stored offsets set band level = offset + minimum, read back from levels, and show on bars and "N dB" labels. */
    @Test
    public void equalizerOffsets() {
        Share share = new Share(app);
        // Priority 0 on audio session 7. The level range is set to -1500..1500 millibels, so a bar
        // offset of 0 maps to the minimum level.
        Equalizer eq = new Equalizer(0, 7);
        eq.setParameter(new int[]{Equalizer.PARAM_LEVEL_RANGE}, new short[]{-1500, 1500});
        VerticalSeekBar[] bars = bars();
        TextView[] labels = labels();
        // With nothing saved, band 0 reads offset 1000, which gives level 1000 - 1500 = -500
        // millibels, shown as -5 dB.
        share.setProgressSb(bars, labels);
        share.setEqualizer(eq);
        assertEquals(1000, bars[0].getProgress());
        assertEquals("-5 dB", labels[0].getText().toString());
        assertEquals(-500, eq.getBandLevel((short) 0));

        // Saving from the bars stores their progress as offsets, and applying them sets each level
        // to offset - 1500; for example, 2100 becomes 600.
        int[] progress = {2100, 0, 3000, 1500, 1250};
        for (int i = 0; i < 5; i++) bars[i].setProgress(progress[i]);
        share.saveEqualizer((SeekBar[]) bars);
        share.setEqualizer(eq);
        for (int i = 0; i < 5; i++) assertEquals(progress[i] - 1500, eq.getBandLevel((short) i));

        // Saving from the equalizer turns levels back into offsets as level + 1500, so -700
        // becomes 800 and shows "-7 dB". Band 4, saved as 1250, is -250 millibels, and its label
        // shows -2 dB with the hundredths cut toward zero.
        eq.setBandLevel((short) 1, (short) -700);
        share.saveEqualizer(eq);
        bars = bars();
        labels = labels();
        new Share(app).setProgressSb(bars, labels);
        assertEquals(2100, bars[0].getProgress());
        assertEquals("6 dB", labels[0].getText().toString());
        assertEquals(800, bars[1].getProgress());
        assertEquals("-7 dB", labels[1].getText().toString());
        assertEquals("-2 dB", labels[4].getText().toString());
        eq.release();
    }

    /**
     * Joins the mapped names with spaces and writes - for a null entry, so a sort result reads as
     * one string.
     */
    private static <T> String order(List<T> list, Function<T, String> name) {
        StringBuilder s = new StringBuilder();
        for (T t : list) s.append(t == null ? "-" : name.apply(t)).append(' ');
        return s.toString().trim();
    }

    /** Album sorts: title and artist A to Z ignoring case, date newest first, the null "new playlist" row stays first. */
    @Test
    public void sortAlbums() {
        // A leading null stands for the new-playlist row, and each sort must leave it first.
        ArrayList<ItemAlbum> list = new ArrayList<>();
        list.add(null);
        // Names and artists mix case, so the expected orders show case is ignored; dates 200, 100,
        // 300 give Banana, cherry, apple newest first.
        String[][] data = {{"cherry", "bob", "200"}, {"apple", "Carol", "100"}, {"Banana", "alice", "300"}};
        for (String[] d : data) {
            ItemAlbum a = new ItemAlbum(0, 1, "", d[0], d[1]);
            a.setDate(Long.parseLong(d[2]));
            list.add(a);
        }
        OtherUntil.sortTitle(list);
        assertEquals("- apple Banana cherry", order(list, ItemAlbum::getName));
        OtherUntil.sortArtist(list);
        assertEquals("- alice bob Carol", order(list, ItemAlbum::getArtist));
        OtherUntil.sortDate(list);
        assertEquals("- Banana cherry apple", order(list, ItemAlbum::getName));
    }

    /** Song sorts: title and artist A to Z ignoring case, date newest first, a null first row stays first. */
    @Test
    public void sortSongs() {
        ArrayList<ItemSong> list = new ArrayList<>();
        // Same names, artists and values 200, 100, 300 as the album sort, and the null first row
        // must again stay in place.
        list.add(null);
        list.add(new ItemSong(1, "", "cherry", "bob", "", 1, 0, 0, 200, "", "", 0));
        list.add(new ItemSong(2, "", "apple", "Carol", "", 1, 0, 0, 100, "", "", 0));
        list.add(new ItemSong(3, "", "Banana", "alice", "", 1, 0, 0, 300, "", "", 0));
        OtherUntil.sortTitleSong(list);
        assertEquals("- apple Banana cherry", order(list, ItemSong::getName));
        OtherUntil.sortArtistSong(list);
        assertEquals("- alice bob Carol", order(list, ItemSong::getArtist));
        OtherUntil.sortDateSong(list);
        assertEquals("- Banana cherry apple", order(list, ItemSong::getName));
    }

    /** Time text: seconds as mm:ss, minutes past 59 counted on. */
    @Test
    public void dru2String() {
        // Minutes are total seconds / 60 and never roll into hours, so 3725 s is 62 min 5 s; both
        // parts are padded to two digits.
        assertEquals("00:00", OtherUntil.dru2String(0));
        assertEquals("02:05", OtherUntil.dru2String(125));
        assertEquals("62:05", OtherUntil.dru2String(3725));
    }
}
