/*
 * Lists every preset of the given Equalizer as a row, applies the picked preset to that same
 * Equalizer, then calls update so the caller can refresh its display.
 */
package com.zenbetia.os13.imusic.dialog;

import android.content.Context;
import android.media.audiofx.Equalizer;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zenbetia.os13.imusic.R;

import java.util.ArrayList;

public class PickEqualizerDialog extends BaseDialogIOS {


    public interface UpdateEqualizer {
        void update();
    }

    private Equalizer equalizer;
    private UpdateEqualizer updateEqualizer;

    public PickEqualizerDialog(@NonNull Context context, Equalizer equalizer, UpdateEqualizer updateEqualizer) {
        super(context);
        this.equalizer = equalizer;
        this.updateEqualizer = updateEqualizer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> name = new ArrayList<>();

        // Names are read in index order, so list position i holds preset i.
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
            name.add(equalizer.getPresetName(i));
        }

        // Item ids are preset index + 1
        for (int i = 0; i < name.size(); i++) {
            addText(i + 1, name.get(i));
            // Dividers go only between rows, with none after the last.
            if (i < name.size() - 1) {
                addDivider();
            }
        }
    }

    @Override
    void action(int idResource) {
        // Every id except the dialog background and the cancel view is treated as a preset row; id
        // 3, for example, applies preset 2.
        if (idResource != R.id.v_dialog && idResource != R.id.tv_cancel_dialog) {
            equalizer.usePreset((short) (idResource - 1));
            updateEqualizer.update();
        }
    }
}
