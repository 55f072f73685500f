/*
 * Shows a brief title-less confirmation dialog that closes itself. The dark flag is read from
 * Share in the constructor and sets the theme. onCreate inflates the layout, swaps the done
 * label's background in dark mode, and posts runnable to cancel the dialog 1500 ms later.
 */
package com.zenbetia.os13.imusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.until.Share;

public class DoneDialog extends Dialog {
    private boolean dark;

    public DoneDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow() != null) getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Share share = new Share(getContext());
        dark = share.getDark();
        setColorNavi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_done);
        if(dark) findViewById(R.id.tv_done).setBackgroundResource(R.drawable.bg_dialog_done_dark);
        // Handler() binds to the calling thread's looper, so cancel later runs on that same
        // thread.
        new Handler().postDelayed(runnable, 1500);
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
           cancel();
        }
    };

    private void setColorNavi() {
        // Black bar with light icons in dark mode; otherwise a white bar, with dark icons from
        // Marshmallow on; skipped below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (dark) {
            getWindow().getDecorView().setSystemUiVisibility(0);
            getWindow().setStatusBarColor(Color.BLACK);
        } else {
            getWindow().setStatusBarColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
