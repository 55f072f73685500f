/*
 * Offers two rows, take photo and choose photo, and forwards the pick to the matching
 * PickImageResult method; any id other than 1 or 2 is ignored.
 */
package com.zenbetia.os13.imusic.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class PickImageDialog extends BaseDialogIOS {

    private PickImageResult pickImageResult;

    public interface PickImageResult {
        void takePhoto();

        void choosePhoto();
    }

    public PickImageDialog(@NonNull Context context, PickImageResult pickImageResult) {
        super(context);
        this.pickImageResult  = pickImageResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addText(1, "Take Photo");
        addDivider();
        addText(2, "Choose Photo");
    }

    @Override
    void action(int idResource) {

        // Id 1 is the first row added in onCreate and id 2 the second.
        if (idResource == 1) {
            pickImageResult.takePhoto();
        } else if (idResource == 2) {
            pickImageResult.choosePhoto();
        }
    }
}
