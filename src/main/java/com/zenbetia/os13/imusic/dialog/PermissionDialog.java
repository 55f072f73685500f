/*
 * Shows a write-permission message and an Ok row below a divider, and calls onRequest only when Ok
 * is picked; any other id, including the message row, does nothing.
 */
package com.zenbetia.os13.imusic.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.zenbetia.os13.imusic.R;

public class PermissionDialog extends BaseDialogIOS {


    private PermissionDialogResult permissionDialogResult;

    public interface PermissionDialogResult {
        void onRequest();
    }

    public PermissionDialog(@NonNull Context context, PermissionDialogResult permissionDialogResult) {
        super(context);
        this.permissionDialogResult = permissionDialogResult;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addText(1, getContext().getString(R.string.per_write));
        addDivider();
        // The numbers 1 and 2 passed to addText are the ids that action compares against.
        addText(2, "Ok");
    }

    @Override
    void action(int idResource) {
        if (idResource == 2) {
            permissionDialogResult.onRequest();
        }
    }
}
