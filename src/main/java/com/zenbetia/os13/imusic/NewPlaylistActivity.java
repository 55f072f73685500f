/*
 * Lets the user create or edit a playlist and hands it back to the caller as JSON. The playlist
 * comes from a Gson-encoded ItemAlbum in the "data" extra, or a new one is built with a fresh
 * negative id. A header holds the name, description and cover, and the song list below can be
 * reordered by drag and trimmed by remove. Songs arrive from ChooseSongActivity (request 1) and
 * covers from the camera (2) or gallery (3). Done validates and sets the result, but the screen
 * only closes through the full-screen ad's close callback.
 */
package com.zenbetia.os13.imusic;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kha.crop.AdFull;
import com.zenbetia.os13.imusic.adapter.AddSongAdapter;
import com.zenbetia.os13.imusic.custom.list.DragSortListView;
import com.zenbetia.os13.imusic.dialog.PermissionDialog;
import com.zenbetia.os13.imusic.dialog.PickImageDialog;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;
import com.zenbetia.os13.imusic.until.OtherUntil;
import com.zenbetia.os13.imusic.until.Share;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class NewPlaylistActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtName,edtDec;
    private ImageView im;
    /**
     * Single playlist being edited. onNewIntent fills it before initView, because the adapter is
     * built on its song list.
     */
    private ItemAlbum itemAlbum;
    private AddSongAdapter addSongAdapter;
    /**
     * Cover image URI. It is set before the camera launches and read back in onActivityResult, so
     * it must survive between the two.
     */
    private Uri uri;
    /**
     * Folder for camera photos, filled lazily by makeImageDir.
     */
    private String path;
    private AdFull adFull;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_playlist);
        // Called directly so the launch intent is parsed the same way as a later one. It must run
        // before initView.
        onNewIntent(getIntent());
        initView();

        initAds();
    }

    //    ads

    /**
     * @description: quảng cáo full
     */
    private void initAds() {
        // Closing the ad is what calls finish(), so every exit through onBackPressed waits for
        // this callback.
        adFull = new AdFull(this,new AdFull.AdClose() {
            @Override
            public void onAdClose() {
                finish();
            }

            @Override
            public void onLoad() {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent!=null){
            String data = intent.getStringExtra("data");
            if(data!=null && !data.isEmpty()) {
                Type type = new TypeToken<ItemAlbum>() {
                }.getType();
                itemAlbum = new Gson().fromJson(data, type);
            }
        }
        // Reached when there was no usable extra. Example of the id rule: existing ids 5 and 7
        // leave id at -1, then the decrement gives -2. Ids -3 and 5 give -3, then -4. With no
        // playlists the id stays -1.
        if(itemAlbum==null) {
            itemAlbum = new ItemAlbum();
            itemAlbum.setArrSong(new ArrayList<>());
            ArrayList<ItemAlbum> itemPlaylists = new Share(this).getPlayList();
            // new playlists get negative ids, one below the lowest existing one
            long id = -1;
            if (itemPlaylists != null && itemPlaylists.size() > 0) {
                for (ItemAlbum a : itemPlaylists) {
                    if (a.getAlbumId() < id)
                        id = (a.getAlbumId()) ;
                }
                id--;
            }
            itemAlbum.setAlbumId(id);
        }
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
        DragSortListView dragSortListView = findViewById(R.id.lv);
        dragSortListView.setDividerHeight(0);
        // The name, description and cover fields live in a list header, so they scroll with the
        // songs.
        View view = LayoutInflater.from(this).inflate(R.layout.header_new_playlist,null);
        view.findViewById(R.id.im_camera).setOnClickListener(this);
        view.findViewById(R.id.ll_new_playlist).setOnClickListener(this);
        edtName = view.findViewById(R.id.edt_name_new_playlist);
        edtDec = view.findViewById(R.id.edt_describe);
        im = view.findViewById(R.id.im_new_playlist);
        dragSortListView.addHeaderView(view);
        dragSortListView.setDropListener(onDrop);
        dragSortListView.setRemoveListener(onRemove);
        // The adapter works on the album's own song list, and the field is kept for the drag
        // listeners and onActivityResult.
        dragSortListView.setAdapter(addSongAdapter = new AddSongAdapter(this,R.layout.item_add_playlist,itemAlbum.getArrSong()));

        if(itemAlbum.getName()!=null && !itemAlbum.getName().isEmpty())
            edtName.setText(itemAlbum.getName());

        if(itemAlbum.getArtist()!=null && !itemAlbum.getArtist().isEmpty())
            edtDec.setText(itemAlbum.getArtist());

        // The thumb may be a content or file URI string saved by onActivityResult.
        if(itemAlbum.getThumb()!=null && !itemAlbum.getThumb().isEmpty())
            Glide.with(this).load(itemAlbum.getThumb()).into(im);

        if(share.getDark()){
            findViewById(R.id.ll_main).setBackgroundColor(Color.BLACK);
            ((TextView)findViewById(R.id.tv_title)).setTextColor(Color.WHITE);
            edtDec.setTextColor(Color.WHITE);
            edtName.setTextColor(Color.WHITE);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.im_camera: {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If OtherUntil.checkPer reports true for either permission, an explanation
                    // dialog asks for both with request code 4, and the picker opens from
                    // onRequestPermissionsResult. Otherwise the picker opens at once.
                    if (OtherUntil.checkPer(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || OtherUntil.checkPer(this, Manifest.permission.CAMERA)) {
                        new PermissionDialog(this, new PermissionDialog.PermissionDialogResult() {
                            @Override
                            public void onRequest() {
                                ActivityCompat.requestPermissions(NewPlaylistActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 4);
                            }
                        }).show();
                    } else
                        showDialog();
                } else
                    showDialog();
            }break;
            case R.id.ll_new_playlist:{
                // The chosen songs come back under request code 1 as a JSON list of ItemSong.
                startActivityForResult(new Intent(this,ChooseSongActivity.class),1);
            }break;
            case R.id.tv_cancel:
                onBackPressed();
                break;
            case R.id.tv_done:{
                String name = edtName.getText().toString();

                // The description is copied into the artist field even when validation below
                // fails.
                itemAlbum.setArtist(edtDec.getText().toString());

                // A playlist needs a non-empty name and at least one song. Otherwise nothing is
                // returned and the screen stays open.
                if (name.isEmpty() || itemAlbum.getArrSong() ==null || itemAlbum.getArrSong().size()<=0 ) {
                    Toast.makeText(this, "Name or Songs Empty", Toast.LENGTH_SHORT).show();
                } else {
                    itemAlbum.setName(name);
                    long time=System.currentTimeMillis();
                    itemAlbum.setDate(time);
                    Intent intent=new Intent();
                    intent.putExtra("data", new Gson().toJson(itemAlbum));
                    // The result is set before onBackPressed, so it is already in place when the
                    // ad's close callback finishes the activity.
                    setResult(RESULT_OK,intent);
                    onBackPressed();
                }
            }break;
        }
    }


    private void showDialog(){
        new PickImageDialog(this, new PickImageDialog.PickImageResult() {
            @Override
            public void takePhoto() {
                makeImageDir();
                takePhotoIntent();
            }

            @Override
            public void choosePhoto() {
                openGallery();
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, which keeps the current songs and cover.
        if(resultCode==RESULT_OK){
            if(requestCode==1){
                String s = data.getStringExtra("data");
                if(s!=null && !s.isEmpty()) {
                    Type type = new TypeToken<ArrayList<ItemSong>>() {
                    }.getType();
                    ArrayList<ItemSong> itemSongs = new Gson().fromJson(s,type);
                    if(itemSongs!=null) {
                        // New songs are appended to the album's list. The adapter shares that
                        // list, so only a refresh is needed.
                        itemAlbum.addArrSong(itemSongs);
                        addSongAdapter.notifyDataSetChanged();
                    }
                }
            }else {
                // request 3 is the gallery; the camera (request 2) wrote to the uri set before launching it
                if (requestCode == 3) {
                    uri = data.getData();
                }
                if (uri != null) {
                    // The cover is stored as the URI string, the same form initView loads with
                    // Glide.
                    itemAlbum.setThumb(uri.toString());
                    Glide.with(this).load(uri).into(im);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both storage and camera must be granted, as for a tap on the camera icon.
        if(requestCode==4 && grantResults.length>1 && grantResults[0]==PackageManager.PERMISSION_GRANTED && grantResults[1]==PackageManager.PERMISSION_GRANTED){
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                showDialog();
        }
    }

    private void takePhotoIntent(){
        Intent intent= new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name uses the current time in milliseconds, so each shot gets its own file
        // inside path. makeImageDir must have run first.
        File file = new File(path, "MyMusic"+System.currentTimeMillis()+".jpg");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        }
        else{
            uri = FileProvider.getUriForFile(this, getPackageName()+".provider" , file);
        }
        // The camera writes the full image to this URI rather than returning it in the result
        // intent. That is why onActivityResult relies on the stored uri for request 2.
        intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
        startActivityForResult(intent,2);
    }
    private void openGallery(){
        Intent intent=new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,3);
    }
    private void makeImageDir(){
        // The folder is computed once, as the app's directory under external storage's
        // Android/data.
        if(path==null)
            path= Environment.getExternalStorageDirectory().toString()+"/Android/data/"+getPackageName();
        File dir=new File(path);
        // mkdirs also creates missing parent folders. An existing folder is left as it is.
        if(!dir.exists()) dir.mkdirs();
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        public void drop(int from, int to) {
            // The moved song is taken from its old position, then inserted again at the target
            // position.
            ItemSong item = addSongAdapter.getItem(from);
            addSongAdapter.notifyDataSetChanged();
            addSongAdapter.remove(item);
            addSongAdapter.insert(item, to);
        }
    };
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        public void remove(int which) {
            // Removes the song at the given list position from the adapter.
            addSongAdapter.remove(addSongAdapter.getItem(which));
        }
    };

    @Override
    public void onBackPressed() {
      // Back, Cancel and Done all end here. The activity finishes only when the ad reports it was
      // closed.
      adFull.showAd();
    }
}
