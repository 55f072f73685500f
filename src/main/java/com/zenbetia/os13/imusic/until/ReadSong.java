package com.zenbetia.os13.imusic.until;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenbetia.os13.imusic.R;
import com.zenbetia.os13.imusic.custom.ViewPhotoPlay;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemArtist;
import com.zenbetia.os13.imusic.item.ItemSong;

import java.util.ArrayList;

/**
 * Lớp cung cấp các phương thức để đọc thông tin từ cơ sở dữ liệu nhạc của thiết bị.
 */
public class ReadSong {

    /**
     * Truy xuất danh sách tất cả các bài hát từ thiết bị.
     * @param context Ngữ cảnh của ứng dụng.
     * @return ArrayList chứa tất cả các đối tượng ItemSong.
     */
    public static ArrayList<ItemSong> getAllSong(Context context) {
        // Always returns a list, never null; it is empty when the query gives no cursor or no
        // rows.
        ArrayList<ItemSong> arr = new ArrayList<>();

        // Các cột cần truy vấn từ MediaStore
        String[] projection = new String[]{
                MediaStore.Audio.AudioColumns._ID,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.ARTIST_ID,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.YEAR,
                MediaStore.Audio.AudioColumns.COMPOSER
        };

        // Truy vấn MediaStore
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection,
                "is_music = 1",
                null,
                null
        );

        // Only rows flagged is_music = 1 are read. A null cursor skips the loop and leaves the
        // list empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Lấy thông tin từ các cột
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
                int year = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.YEAR));
                String track = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TRACK));
                String composer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.COMPOSER));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                // Only artist, album and title are turned from null into "". Composer, track and
                // path go into ItemSong as read and may be null.
                if (artist == null) {
                    artist = "";
                }
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
                if (album == null) {
                    album = "";
                }
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
                if (title == null) {
                    title = "";
                }
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
                long albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
                long artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID));

                // Chuyển đổi thời gian từ mili giây sang giây
                int timeSong = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION)) / 1000;
                // DATE_MODIFIED is passed on unconverted. The duration above is cut, not rounded,
                // to whole seconds: 245999 ms gives 245.
                long dateSong = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED));

                // Thêm bài hát vào danh sách
                arr.add(new ItemSong(id, path, title, artist, album, timeSong, albumId, artistId, dateSong, composer, track, year));
            }
            cursor.close(); // Đóng Cursor
        }
        return arr;
    }

    /**
     * Truy xuất thể loại của một bài hát cụ thể bằng cách sử dụng ID.
     *
     * @param context Ngữ cảnh của ứng dụng.
     * @param idSong  ID của bài hát.
     * @return Thể loại của bài hát hoặc chuỗi rỗng nếu có lỗi.
     */
    public static String getGenres(Context context, long idSong) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, idSong));
            String genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            retriever.release();
            return genre == null ? "" : genre;
        } catch (Exception e) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            return "";
        }
    }

    /**
     * Truy xuất danh sách tất cả các album từ thiết bị.
     *
     * @param context Ngữ cảnh của ứng dụng.
     * @return ArrayList chứa tất cả các đối tượng ItemAlbum.
     */
    public static ArrayList<ItemAlbum> arrAllAlbum(Context context) {
        ArrayList<ItemAlbum> arrAlbum = new ArrayList<>();

        // Các cột cần truy vấn từ MediaStore
        String[] projection = new String[]{
                MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS
        };

        // Thực hiện truy vấn
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                MediaStore.Audio.Albums.ALBUM + " ASC"
        );

        // The positional indexes 0 to 4 must follow the projection order above. Reordering the
        // projection silently shifts every field.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Lấy thông tin từ các cột
                long id = cursor.getLong(0);
                String album = cursor.getString(1);
                // Column 2 is the album ARTIST. Column 3, ALBUM_ART, goes into path.
                String artist = cursor.getString(2);
                String path = cursor.getString(3);
                int numberOfSong = cursor.getInt(4);

                // Thêm album vào danh sách
                arrAlbum.add(new ItemAlbum(id, numberOfSong, path, album, artist));
            }
            cursor.close(); // Đóng con trỏ
        }
        return arrAlbum;
    }

    /**
     * Hiển thị hình ảnh cho một album bằng cách sử dụng Glide.
     *
     * @param context   Ngữ cảnh của ứng dụng.
     * @param albumId   ID của album.
     * @param imageView ImageView để hiển thị hình ảnh.
     * @param dark      Cờ hiển thị tiêu chí chủ đề.
     */
    public static void getImageAlbum(Context context, long albumId, ImageView imageView, boolean dark) {
        // The path comes from getAlbumImage, which depends on the SDK level. A missing image is
        // handled only in onLoadFailed below.
        String path = getAlbumImage(context, albumId);

        Glide.with(context).load(path)
                .listener(new RequestListener<Drawable>() {
                    // Returning true marks the failure as handled. The view then shows the
                    // no-album icon and the background chosen by the dark flag.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setImageResource(R.drawable.icon_no_album_lag);
                        if (dark) {
                            imageView.setBackgroundResource(R.drawable.bg_no_album_dark);
                        } else {
                            imageView.setBackgroundResource(R.drawable.bg_no_album_light);
                        }
                        return true;
                    }

                    // Returning false lets Glide put the drawable into the view. Clearing the
                    // background removes a themed one left by an earlier failure on the same view.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        imageView.setBackgroundColor(Color.TRANSPARENT);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Truy xuất đường dẫn của hình ảnh album.
     *
     * @param context Ngữ cảnh của ứng dụng.
     * @param albumId ID của album.
     * @return Đường dẫn của hình ảnh album hoặc chuỗi rỗng nếu hình ảnh không tồn tại.
     */
    public static String getAlbumImage(Context context, long albumId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Sử dụng truy vấn cho các phiên bản Android cũ
            Cursor cursor = context.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Albums.ALBUM_ART},
                    MediaStore.Audio.Media._ID + "=?",
                    new String[]{String.valueOf(albumId)},
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                // This can be null when the album row has no ALBUM_ART. "" is returned only when
                // no row matches or the cursor is null.
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
                cursor.close();
                return path;
            }
            if (cursor != null) cursor.close();
            return "";
        } else {
            // Sử dụng URI cho Android Q trở lên
            Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
            return ContentUris.withAppendedId(artworkUri, albumId).toString();
        }
    }

    /**
     * Tải hình ảnh album dưới dạng Bitmap và trình bày trên các ImageView khác nhau.
     *
     * @param context    Ngữ cảnh của ứng dụng.
     * @param albumId    ID của album.
     * @param imBg       ImageView để đặt hình ảnh nền mờ.
     * @param photoPlay  ViewPhotoPlay để hiển thị hình ảnh.
     * @param imSmall    ImageView để hiển thị hình ảnh thu nhỏ.
     */
    public static void getBitmapAlbum(Context context, long albumId, ImageView imBg, ViewPhotoPlay photoPlay, ImageView imSmall) {
        String path = getAlbumImage(context, albumId);

        // submit() loads into no view, so every view update happens in the listener. Its
        // callbacks run on a Glide thread, so both post their view updates to the main looper.
        // Both callbacks return false.
        Glide.with(context)
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // The failure branch posts its view updates to the main looper. It reads
                        // the dark flag from Share when the failure happens; no parameter carries
                        // it.
                        new Handler(context.getMainLooper()).post(() -> {
                            photoPlay.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_no_album_lag), true);
                            imSmall.setImageResource(R.drawable.icon_no_album_lag);
                            if (new Share(context).getDark()) {
                                imSmall.setBackgroundResource(R.drawable.bg_no_album_dark);
                            } else {
                                imSmall.setBackgroundResource(R.drawable.bg_no_album_light);
                            }
                        });
                        // The blurred background is still produced on failure. setBmAlbum swaps in
                        // its default image for the null bitmap.
                        setBmAlbum(context, null, imBg);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        new Handler(context.getMainLooper()).post(() -> {
                            photoPlay.setBitmap(resource, false);
                            imSmall.setImageBitmap(resource);
                            imSmall.setBackgroundColor(Color.TRANSPARENT);
                        });
                        setBmAlbum(context, resource, imBg);
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Làm mờ ảnh trên một luồng phụ, rồi dùng Handler để cập nhật ImageView nền trên luồng UI.
     *
     * @param context Ngữ cảnh của ứng dụng.
     * @param bitmap  Bitmap nguồn hoặc null để sử dụng hình ảnh mặc định.
     * @param imBg    ImageView để đặt hình ảnh nền mờ.
     */
    private static void setBmAlbum(Context context, Bitmap bitmap, ImageView imBg) {
        // Bound to the main looper, so handleMessage and the imBg update run on the UI thread.
        Handler handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                Bitmap b = (Bitmap) msg.obj;
                imBg.setImageBitmap(b);
            }
        };

        // Decoding and blurring run on a new thread per call. Calls made close together can finish
        // in any order, and the last message handled decides what imBg shows.
        new Thread(() -> {
            Bitmap source = bitmap;
            if (source == null) {
                source = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_blur_no_album);
            }
            Message message = new Message();
            message.what = 1;
            message.obj = BitmapUtils.fastblur(source, 0.3f, 25);
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Truy xuất danh sách tất cả các nghệ sĩ từ thiết bị.
     *
     * @param context Ngữ cảnh của ứng dụng.
     * @return ArrayList chứa tất cả các đối tượng ItemArtist.
     */
    public static ArrayList<ItemArtist> arrAllArtists(Context context) {
        ArrayList<ItemArtist> arrArtists = new ArrayList<>();

        // Các cột cần truy vấn từ MediaStore
        String[] projection = new String[]{
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.ARTIST
        };

        // No sort order is given, so rows come in the provider's default order. Indexes 0 and 1
        // below follow this projection.
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                projection,
                null, null, null
        );

        if (cursor != null) {
            while (cursor.moveToNext()) {
                long idArtists = cursor.getLong(0);
                String artist = cursor.getString(1);
                arrArtists.add(new ItemArtist(idArtists, artist));
            }
            cursor.close();
        }
        return arrArtists;
    }

    /**
     * Xóa một album khỏi thiết bị bằng cách sử dụng ID của album đó.
     *
     * @param context Ngữ cảnh của ứng dụng.
     * @param albumId ID của album cần xóa.
     */
    public static void deleteAlbum(Context context, long albumId) {
        // Xóa các bài hát thuộc album trong thiết bị
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Every external audio row with this ALBUM_ID is deleted, not only is_music rows. Nothing
        // happens when none match.
        context.getContentResolver().delete(uri, MediaStore.Audio.Media.ALBUM_ID + " = " + albumId, null);
    }
}
