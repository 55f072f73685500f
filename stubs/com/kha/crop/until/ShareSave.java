package com.kha.crop.until;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the maker's saved paid flag, whose library no registry serves: it reads "pay" from
 * its own preferences, which nothing here sets, so the app stays unpaid.
 */
public class ShareSave {
    private final SharedPreferences preferences;

    public ShareSave(Context context) {
        preferences = context.getSharedPreferences("kha_share_save", Context.MODE_PRIVATE);
    }

    public boolean getPay() {
        return preferences.getBoolean("pay", false);
    }
}
