/*
 * Shows a five-band equalizer screen with an on/off switch, five vertical bars with dB labels, and
 * a preset picker, all driving the shared equalizer held by MusicApp. onViewCreated sizes the bars
 * from the equalizer's band level range, restores saved positions through Share, and dims or
 * enables the controls to match the switch. Dragging a bar turns its position into a band level
 * and applies it immediately, but the positions are saved only when the drag ends. Choosing a
 * preset applies it through the dialog, then saves it and redraws the bars from the equalizer.
 */
package com.zenbetia.os13.imusic.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenbetia.os13.imusic.MusicApp;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.custom.VerticalSeekBar;
import com.zenbetia.os13.imusic.dialog.PickEqualizerDialog;
import com.zenbetia.os13.imusic.until.Share;
import com.suke.widget.SwitchButton;

public class EqualizerFragment extends Fragment implements View.OnClickListener, SwitchButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private TextView tvCustom;
    private TextView[] tvEqualizer;
    /**
     * The label ids and bar ids are index-aligned: entry i of each array belongs to band i.
     */
    private final int[] idTv = {R.id.tv_change_1, R.id.tv_change_2, R.id.tv_change_3, R.id.tv_change_4, R.id.tv_change_5};
    private final int[] idSb = {R.id.sb_1, R.id.sb_2, R.id.sb_3, R.id.sb_4, R.id.sb_5};
    private MusicApp myApp;
    private Share share;
    /**
     * Records whether the last progress change came from a drag, so that onStopTrackingTouch saves
     * only changes made by the user.
     */
    private boolean fromUser;
    private VerticalSeekBar[] sbEqualizer;
    private boolean dark;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null) {
            myApp = (MusicApp) getActivity().getApplication();
            share = new Share(getActivity());
            dark = share.getDark();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_equalizer, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvCustom = view.findViewById(R.id.tv_custom);
        tvCustom.setOnClickListener(this);

        SwitchButton mSwitch = view.findViewById(R.id.switch_button);
        if (myApp.enableEqualizer) mSwitch.setChecked(true);
        mSwitch.setOnCheckedChangeListener(this);

        tvEqualizer = new TextView[5];
        sbEqualizer = new VerticalSeekBar[5];

        // This is the default bar range when no equalizer exists. Otherwise the range is the span
        // of the band level range in millibels; for example, -1500 to 1500 gives 3000.
        int p = 3000;
        if (myApp.mEqualizer != null) {
            final short minEqualizer = myApp.mEqualizer.getBandLevelRange()[0];
            final short maxEqualizer = myApp.mEqualizer.getBandLevelRange()[1];
            p = maxEqualizer - minEqualizer;
        }
        // These are the fixed band captions, which are only recoloured in dark mode. The changing
        // dB readouts are held in tvEqualizer.
        final int[] idTvEq = {R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5};
        for (int i = 0; i < 5; i++) {
            tvEqualizer[i] = view.findViewById(idTv[i]);
            tvEqualizer[i].setText("0 dB");
            sbEqualizer[i] = view.findViewById(idSb[i]);
            sbEqualizer[i].setMax(p);
            sbEqualizer[i].setOnSeekBarChangeListener(this);
            if (dark) {
                ((TextView) view.findViewById(idTvEq[i])).setTextColor(Color.WHITE);
                tvEqualizer[i].setTextColor(Color.WHITE);
            }
        }
        // This runs after all five bars have their max and listener, so restored positions use the
        // final range, and setEnable below finds every array slot filled.
        share.setProgressSb(sbEqualizer, tvEqualizer);
        setEnable();
        if (dark) {
            ((TextView) view.findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            view.findViewById(R.id.ll_bg).setBackgroundColor(Color.BLACK);
        }
    }

    @Override
    public void onClick(View v) {
        // Presets can only be picked while the equalizer is switched on; otherwise the tap does
        // nothing.
        if (myApp.enableEqualizer) {
            if (myApp.mEqualizer != null && getContext() != null) {
                PickEqualizerDialog dialog = new PickEqualizerDialog(getContext(), myApp.mEqualizer, new PickEqualizerDialog.UpdateEqualizer() {
                    @Override
                    public void update() {
                        share.saveEqualizer(myApp.mEqualizer);
                        share.setProgressSb(sbEqualizer, tvEqualizer);
                    }
                });
                dialog.show();
            } else {
                // Without an equalizer instance there is nothing to apply a preset to, so the user
                // is asked to play music instead.
                Toast.makeText(getContext(), "Please play music", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // The switch state is kept on MusicApp even when no equalizer exists. Only an equalizer
        // that already exists is enabled or disabled directly.
        myApp.enableEqualizer = isChecked;
        if (myApp.mEqualizer != null) myApp.mEqualizer.setEnabled(isChecked);
        setEnable();
    }

    /**
     * Makes the controls match enableEqualizer. When it is off, the preset label, dB labels and
     * bars drop to 40% opacity and the bars cannot be dragged; when it is on, full opacity
     * returns. It needs tvCustom and both arrays set, so it may only run after onViewCreated has
     * filled them.
     */
    private void setEnable() {
        if (!myApp.enableEqualizer) {
            tvCustom.setAlpha(0.4f);
            for (TextView textView : tvEqualizer) {
                textView.setAlpha(0.4f);
            }
            for (VerticalSeekBar sb : sbEqualizer) {
                sb.setEnabled(false);
                sb.setAlpha(0.4f);
            }
        } else {
            tvCustom.setAlpha(1f);
            for (TextView textView : tvEqualizer) {
                textView.setAlpha(1f);
            }
            for (VerticalSeekBar sb : sbEqualizer) {
                sb.setEnabled(true);
                sb.setAlpha(1f);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.fromUser = fromUser;
        if (fromUser) {
            // The index is a short because setBandLevel takes the band as a short. A bar whose id
            // is not in the list is ignored.
            for (short i = 0; i < idSb.length; i++) {
                if (seekBar.getId() == idSb[i]) {
                    if (progress < 0) {
                        progress = 0;
                    } else if (progress > seekBar.getMax()) {
                        progress = seekBar.getMax();
                    }
                    // The bar's midpoint maps to 0. With max 3000, progress 2200 gives p = 700
                    // millibels, which integer division shows as 7 dB, and that level is sent to
                    // band i.
                    int p = (progress - seekBar.getMax() / 2);
                    tvEqualizer[i].setText((p / 100 + " dB").trim());
                    if (myApp.mEqualizer != null) myApp.mEqualizer.setBandLevel(i, (short) p);
                    return;
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Saving waits for the end of a drag rather than every progress step, and moves made by
        // code never trigger it.
        if (fromUser) {
            fromUser = false;
            share.saveEqualizer(sbEqualizer);
        }
    }
}
