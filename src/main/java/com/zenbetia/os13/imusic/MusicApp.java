/*
 * Holds application-wide state shared by the activities and MusicService: the library lists, the
 * play queue and the playback flags. arrPlay holds the queued songs and arrIndex their play order.
 * posIndex is the position in that order, and valueIndex is the arrPlay index it points to, kept
 * in step by setValueIndex after each move. arrSong, arrAlbum and arrArtist are assigned by
 * LoaderActivity's worker thread rather than here.
 */
package com.zenbetia.os13.imusic;

import android.app.Application;
import android.media.audiofx.Equalizer;

import com.facebook.ads.AudienceNetworkAds;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemArtist;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.service.MusicControl;

import java.util.ArrayList;
import java.util.Collections;

public class MusicApp extends Application {
    public boolean isPlay, random, enableEqualizer;
    /**
     * rep holds one of MusicControl's repeat constants and is advanced by setRepeat.
     */
    public int rep, posIndex, valueIndex;
    public ArrayList<ItemSong> arrSong, arrPlay;
    public ArrayList<ItemAlbum> arrAlbum;
    public ArrayList<ItemArtist> arrArtist;
    public ArrayList<String> arrGenres, arrComposer;
    public ArrayList<Integer> arrIndex; //play order of the indexes into arrPlay, shuffled when random
    public Equalizer mEqualizer;

    @Override
    public void onCreate() {
        super.onCreate();
        AudienceNetworkAds.initialize(this);
        arrPlay = new ArrayList<>();
        arrIndex = new ArrayList<>();
        arrGenres = new ArrayList<>();
        arrComposer = new ArrayList<>();
    }

    /**
     * Replaces the queue; playback restarts at the first position of the order, which is shuffled
     * when random is on.
     */
    public void resetArr(ArrayList<ItemSong> arr) {
        arrPlay.clear();
        arrPlay.addAll(arr);
        arrIndex.clear();
        for (int a = 0; a < arr.size(); a++) {
            arrIndex.add(a);
        }

        posIndex = 0;
        if (random) {
            Collections.shuffle(arrIndex);
        }
        setValueIndex();
    }

    /**
     * An empty queue starts fresh. Otherwise songs are appended to arrPlay. With isPlayNext the
     * new indexes follow posIndex in order: adding indexes 5 and 6 gives current, 5, 6.
     */
    public void addSong(ArrayList<ItemSong> songs, boolean isPlayNext) {
        if (arrPlay == null || arrPlay.size() == 0) {
            resetArr(songs);
        } else {
            int size = arrPlay.size();
            arrPlay.addAll(songs);
            // New indexes go after posIndex, so posIndex and valueIndex still name the current
            // song.
            for (int a = size; a < arrPlay.size(); a++) {
                if (isPlayNext) arrIndex.add(posIndex + 1 + a - size, a);
                else arrIndex.add(a);
            }
        }
    }

    public void setRandom() {
        random = !random;
        arrIndex.clear();
        for (int a = 0; a < arrPlay.size(); a++) {
            arrIndex.add(a);
        }
        if (random) Collections.shuffle(arrIndex);

        // Finds the new position of the song that was playing: with valueIndex 3 and shuffled
        // order [1, 3, 0, 2], posIndex becomes 1.
        for (int i = 0; i < arrIndex.size(); i++) {
            if (arrIndex.get(i) == valueIndex) {
                posIndex = i;
            }
        }
    }

    public void next() {
        // Wraps around: the last position moves to 0, and pre likewise moves from 0 to the last.
        if (posIndex < arrIndex.size() - 1) posIndex += 1;
        else posIndex = 0;
        setValueIndex();
    }

    public void pre() {
        if (posIndex > 0) posIndex -= 1;
        else posIndex = arrIndex.size() - 1;
        setValueIndex();
    }

    public void setPos(int pos) {
        this.posIndex = pos;
        setValueIndex();
    }

    public void setValueIndex() {
        // An out-of-range position falls back to 0 before the order is read.
        if (posIndex >= arrIndex.size()) posIndex = 0;
        valueIndex = arrIndex.get(posIndex);
    }

    public void setRepeat() {
        // Cycles OFF, ON, ONE, then OFF again; any other value is left as it is.
        switch (rep) {
            case MusicControl.REP_OFF:
                rep = MusicControl.REP_ON;
                break;
            case MusicControl.REP_ON:
                rep = MusicControl.REP_ONE;
                break;
            case MusicControl.REP_ONE:
                rep = MusicControl.REP_OFF;
                break;
        }
    }
}
