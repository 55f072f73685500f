/*
 * Settings screen with a dark-mode switch, rate and more links, and a custom background image.
 * Choosing a background goes through a permission dialog (request code 4), then a
 * camera-or-gallery picker. The camera uses request code 2 and the gallery uses code 3.
 * onActivityResult stores the resulting URI through Share and recreates MainActivity so the change
 * takes effect. The uri field carries the camera's output location from takePhotoIntent to
 * onActivityResult. The directory in path must exist before the camera intent is built.
 */
package com.zenbetia.os13.imusic.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.kha.crop.ActivityAds;
import com.kha.crop.NativeRecView;
import com.kha.crop.until.ShareSave;
import com.zenbetia.os13.imusic.MainActivity;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.dialog.PermissionDialog;
import com.zenbetia.os13.imusic.dialog.PickImageDialog;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;
import com.suke.widget.SwitchButton;

import java.io.File;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private NativeRecView nativeView;
    /**
     * Directory for captured photos, resolved from OtherUntil.getStore only once per fragment
     * instance.
     */
    private String path;
    /**
     * For code 2 it is set before the camera is launched; for code 3 it is overwritten with the
     * picked image's URI.
     */
    private Uri uri;
    private Share share;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        share = new Share(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (share.getDark()) {
            TextView tvTitle = view.findViewById(R.id.tv_title);
            tvTitle.setTextColor(Color.WHITE);

            View vBg = view.findViewById(R.id.ll_bg);
            vBg.setBackgroundColor(Color.BLACK);
        }

        view.findViewById(R.id.tv_rate).setOnClickListener(this);
        view.findViewById(R.id.tv_more).setOnClickListener(this);
        view.findViewById(R.id.tv_background).setOnClickListener(this);

        ShareSave shareSave = new ShareSave(getContext());
        // The tv_remove row and its v_remove view are hidden when ShareSave.getPay() returns true.
        if (shareSave.getPay()) {
            view.findViewById(R.id.tv_remove).setVisibility(View.GONE);
            view.findViewById(R.id.v_remove).setVisibility(View.GONE);
        }

        SwitchButton switchButton = view.findViewById(R.id.switch_button);
        switchButton.setChecked(share.getDark());
        // Toggling saves the dark flag and overwrites the stored background with an empty string.
        // It then recreates the activity, so every screen redraws with the new theme.
        switchButton.setOnCheckedChangeListener((view1, isChecked) -> {
            share.putDark(isChecked);
            share.putBackground("");
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.recreate();
            }
        });
        nativeView = view.findViewById(R.id.nv);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rate:
                if (getContext() != null) {
                    rateMyApp(getContext());
                }
                break;
            case R.id.tv_more:
                startActivity(new Intent(getContext(), ActivityAds.class));
                break;
            case R.id.tv_background:
                // As for a playlist cover: storage and camera are asked for under request code 4,
                // whose grant opens the picker.
                if (OtherUntil.checkPer(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        || OtherUntil.checkPer(getContext(), Manifest.permission.CAMERA)) {
                    // The dialog's callback calls requestPermissions on the fragment, so the
                    // answer arrives in this fragment's onRequestPermissionsResult.
                    new PermissionDialog(getContext(), () -> requestPermissions(new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 4)).show();
                } else showDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 2 and 3 both end here. The gallery result supplies its URI in data. The camera
        // result reuses the uri saved by takePhotoIntent, because the photo was written to that
        // location.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 3) {
                uri = data.getData();
            }
            if (uri != null && getContext() != null) {
                // The URI is saved as a string, and recreating MainActivity applies the new
                // background.
                share.putBackground(uri.toString());
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.recreate();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 4 is the permission request. The picker opens only when storage and camera are both
        // granted on API 23 or later.
        if (requestCode == 4 && grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showDialog();
        }
    }

    private void showDialog() {
        if (getContext() != null) {
            PickImageDialog pickImageDialog = new PickImageDialog(getContext(), new PickImageDialog.PickImageResult() {
                @Override
                public void takePhoto() {
                    // makeImageDir sets path and creates the directory. It must run first, because
                    // takePhotoIntent builds the file from path.
                    makeImageDir(getContext());
                    takePhotoIntent(getContext());
                }

                @Override
                public void choosePhoto() {
                    openGallery();
                }
            });
            pickImageDialog.show();
        }
    }

    private void takePhotoIntent(Context context) {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The current time in milliseconds makes each capture's file name distinct, for example
        // "MyMusic" followed by the millis and ".jpg".
        File file = new File(path, "MyMusic" + System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        }
        pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(pictureIntent, 2);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 3);
    }

    private void makeImageDir(Context context) {
        // Computed only on the first photo; later captures reuse the same directory.
        if (path == null) {
            path = OtherUntil.getStore(context);
        }
        File myDir = new File(path);
        if (!myDir.exists()) {
            // mkdirs also creates any missing parent directories.
            myDir.mkdirs();
        }
    }

    /**
     * Static, so any context can open the store page. FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start it. With no app to handle the market URI, the exception is only printed and
     * nothing is shown.
     */
    public static void rateMyApp(Context context) {
        Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The native view is released before the fragment's own teardown.
        nativeView.destroy();
        super.onDestroy();
    }
}
