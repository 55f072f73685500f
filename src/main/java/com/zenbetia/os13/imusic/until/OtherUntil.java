package com.zenbetia.os13.imusic.until;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.content.ContextCompat;

import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Small static helpers: permission check, time text, animations, list sorting and the photo
 * folder.
 */
public class OtherUntil {

    /**
     * @return true when the permission is NOT granted yet.
     */
    public static boolean checkPer(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Seconds as "mm:ss", e.g. 125 gives "02:05".
     */
    public static String dru2String(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Endless spin about the view's centre, one turn every ms milliseconds.
     */
    public static Animation rotateAnimation(int ms) {
        RotateAnimation r = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        r.setDuration(ms);
        r.setRepeatCount(Animation.INFINITE);
        r.setInterpolator(new LinearInterpolator());
        return r;
    }

    /**
     * Plays animRes on view, then leaves it VISIBLE, or INVISIBLE when hide is true. A view that
     * is made invisible still draws its running animation, so a fade-out plays to the end.
     */
    public static void anim(View view, int animRes, boolean hide) {
        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animRes));
        view.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
    }

    public static void sortTitle(ArrayList<ItemAlbum> arr) {
        sort(arr, (a, b) -> text(a.getName()).compareToIgnoreCase(text(b.getName())));
    }

    public static void sortArtist(ArrayList<ItemAlbum> arr) {
        sort(arr, (a, b) -> text(a.getArtist()).compareToIgnoreCase(text(b.getArtist())));
    }

    /** Newest first. */
    public static void sortDate(ArrayList<ItemAlbum> arr) {
        sort(arr, (a, b) -> Long.compare(b.getDate(), a.getDate()));
    }

    public static void sortTitleSong(ArrayList<ItemSong> arr) {
        sort(arr, (a, b) -> text(a.getName()).compareToIgnoreCase(text(b.getName())));
    }

    public static void sortArtistSong(ArrayList<ItemSong> arr) {
        sort(arr, (a, b) -> text(a.getArtist()).compareToIgnoreCase(text(b.getArtist())));
    }

    /** Newest first. */
    public static void sortDateSong(ArrayList<ItemSong> arr) {
        sort(arr, (a, b) -> Long.compare(b.getDate(), a.getDate()));
    }

    /**
     * Sorts in place; null entries (such as the "new playlist" row) stay at the front.
     */
    private static <T> void sort(ArrayList<T> arr, Comparator<T> c) {
        Collections.sort(arr, (a, b) -> a == null ? (b == null ? 0 : -1) : b == null ? 1 : c.compare(a, b));
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    /**
     * Folder that camera photos are written to, inside the app's external files folder.
     */
    public static String getStore(Context context) {
        return new File(context.getExternalFilesDir(null), "Pictures").getPath();
    }
}
