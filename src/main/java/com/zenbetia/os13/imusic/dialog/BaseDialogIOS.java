package com.zenbetia.os13.imusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.until.Share;

/**
 * Bottom action sheet: rows added by subclasses into llAdd above a Cancel button, over a dimmed
 * full-screen backdrop. Any tap on a row, Cancel or the backdrop calls action(id) with the tapped
 * view's id and then closes the sheet.
 */
public abstract class BaseDialogIOS extends Dialog implements View.OnClickListener {
    LinearLayout llAdd;
    Share share;
    boolean dark;

    public BaseDialogIOS(Context context) {
        super(context, R.style.Theme_Dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        share = new Share(getContext());
        dark = share.getDark();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ios);
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        findViewById(R.id.v_dialog).setOnClickListener(this);
        View tvCancel = findViewById(R.id.tv_cancel_dialog);
        tvCancel.setOnClickListener(this);
        llAdd = findViewById(R.id.ll_add);
        if (dark) {
            llAdd.setBackgroundResource(R.drawable.sel_dialog_ios_dark);
            tvCancel.setBackgroundResource(R.drawable.sel_dialog_ios_dark);
        }
    }

    /**
     * Adds a tappable centered row whose view id is id; tapping it calls action(id).
     */
    void addText(int id, String text) {
        TextView tv = new TextView(getContext());
        tv.setId(id);
        tv.setText(text);
        tv.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) getContext().getResources().getDimension(R.dimen._8sdp);
        tv.setPadding(pad, pad * 2, pad, pad * 2);
        tv.setOnClickListener(this);
        llAdd.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds a 1px line between rows.
     */
    void addDivider() {
        View v = new View(getContext());
        v.setBackgroundColor(getContext().getResources().getColor(dark ? R.color.divider_dark : R.color.gray));
        llAdd.addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Called with the id of the tapped row, R.id.tv_cancel_dialog or R.id.v_dialog, just before
     * the sheet closes.
     */
    abstract void action(int id);

    @Override
    public void onClick(View view) {
        action(view.getId());
        dismiss();
    }
}
