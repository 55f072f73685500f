package com.kha.crop;

import android.app.Activity;

/**
 * Stand-in for the maker's full-screen ad, whose library no registry serves: no ad ever loads,
 * so showing one closes it at once.
 */
public class AdFull {
    private final AdClose adClose;

    public AdFull(Activity activity, AdClose adClose) {
        this.adClose = adClose;
    }

    public boolean isLoaded() {
        return false;
    }

    /** There is no ad to show, so the close callback runs straight away. */
    public void showAd() {
        adClose.onAdClose();
    }

    public void destroy() {
    }

    public interface AdClose {
        void onAdClose();

        void onLoad();
    }
}
