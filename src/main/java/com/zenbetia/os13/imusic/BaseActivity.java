/*
 * A base activity that sets a Share helper for subclasses on creation. It colors the status bar
 * from the saved dark-mode choice: black for dark, white otherwise, with dark status icons on API
 * 23 and up. On devices older than Lollipop it leaves the status bar unchanged.
 */
package com.zenbetia.os13.imusic;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenbetia.os13.imusic.until.Share;

public class BaseActivity extends AppCompatActivity {
    Share share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = new Share(this);
        setColorNavi();
    }

    private void setColorNavi() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (share.getDark()) {
            // Clearing the flags drops light-status-bar mode, so icons stay light on the black
            // bar.
            getWindow().getDecorView().setSystemUiVisibility(0);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            getWindow().setStatusBarColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }
}
