/*
 * Shows the permission dialog as soon as the screen is created and again on any tap. When the
 * dialog calls back it asks for read and write storage access, and it moves on to LoaderActivity
 * only when the first result, read access, comes back granted.
 */
package com.zenbetia.os13.imusic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.zenbetia.os13.imusic.dialog.PermissionDialog;

/**
 * Asks for storage access. Once read access is granted it opens LoaderActivity; if refused it
 * stays, and a tap anywhere on the screen asks again.
 */
public class PermissionActivity extends BaseActivity implements PermissionDialog.PermissionDialogResult {
    /**
     * Request code checked in onRequestPermissionsResult, so results of other requests are
     * ignored.
     */
    private static final int REQUEST_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(android.R.id.content).setOnClickListener(v -> showDialog());
        showDialog();
    }

    private void showDialog() {
        new PermissionDialog(this, this).show();
    }

    @Override
    public void onRequest() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Index 0 is READ_EXTERNAL_STORAGE, the first entry of the requested array; an empty
        // result, as when the request is interrupted, keeps this screen open.
        if (requestCode == REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, LoaderActivity.class));
            finish();
        }
    }
}
