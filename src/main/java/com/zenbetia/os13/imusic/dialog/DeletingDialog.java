/*
 * Shows a title-less dialog with a transparent window background and a rotating image, themed by
 * the dark flag read from Share. The constructor reads that flag before calling setColorNavi. The
 * status bar colors, and the background and title color set in onCreate, all depend on it.
 */
package com.zenbetia.os13.imusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

public class DeletingDialog extends Dialog {
    private boolean dark;

    public DeletingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Share share = new Share(getContext());
        dark = share.getDark();
        setColorNavi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deleting);
        ImageView imDeleting = findViewById(R.id.im_deleting);
        imDeleting.startAnimation(OtherUntil.rotateAnimation(2000));
        if (dark) {
            findViewById(R.id.ll_del).setBackgroundResource(R.drawable.sel_dialog_ios_dark);
            ((TextView) findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
        }
    }

    private void setColorNavi() {
        // Status bar colors need Lollipop. Dark mode clears the flags for light icons on a black
        // bar; otherwise the bar is white and, from Marshmallow on, its icons turn dark.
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
