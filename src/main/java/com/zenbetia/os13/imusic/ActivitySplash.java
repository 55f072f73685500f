/*
 * Decides the first screen and, when an ad is to be shown, holds MainActivity until it ends. If
 * OtherUntil.checkPer reports true for both storage permissions, it hands off to
 * PermissionActivity. Otherwise, with a network and getPay() false, it loads a full-screen ad with
 * a 15-second fallback timer; either the timer or closing the ad calls start. In every other case
 * it opens MainActivity at once.
 */
package com.zenbetia.os13.imusic;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.kha.crop.AdFull;
import com.kha.crop.until.RateUntil;
import com.kha.crop.until.ShareSave;
import com.zenbetia.os13.imusic.until.OtherUntil;

public class ActivitySplash extends AppCompatActivity {
    /**
     * Set once start runs, so an ad that finishes loading late is not shown.
     */
    private boolean isEnd;
    private Handler handler;
    private AdFull adFull;
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (OtherUntil.checkPer(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && OtherUntil.checkPer(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Intent i = new Intent(this, PermissionActivity.class);
                startActivity(i);
                finish();
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        boolean isOn = RateUntil.isNetworkAvailable(this);
        if (isOn && !new ShareSave(this).getPay()) {
            setContentView(R.layout.activity_splash);
            handler = new Handler();
            handler.postDelayed(runnable, 15000);
            adFull = new AdFull(this, new AdFull.AdClose() {
                @Override
                public void onAdClose() {
                    start();
                }

                @Override
                public void onLoad() {
                    // The ad arrived in time, so the fallback timer is cancelled and the ad is
                    // shown unless start has already run.
                    handler.removeCallbacks(runnable);
                    if (!isEnd) {
                        adFull.showAd();
                    }
                }
            });
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Opens MainActivity and closes the splash; the timer and the ad-close callback both lead
     * here.
     */
    private void start() {
        isEnd = true;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // adFull and handler stay null when the ad branch was skipped. A pending timeout must not
        // open MainActivity after the user has left.
        if(adFull!=null)
        adFull.destroy();
        if (handler != null) handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
