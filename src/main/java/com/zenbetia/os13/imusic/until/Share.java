package com.zenbetia.os13.imusic.until;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenbetia.os13.imusic.custom.VerticalSeekBar;
import com.zenbetia.os13.imusic.item.ItemAlbum;
import com.zenbetia.os13.imusic.item.ItemSong;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Lớp Share cung cấp các phương thức để lưu trữ và truy xuất dữ liệu sử dụng SharedPreferences.
 */
public class Share {
    // Đối tượng SharedPreferences để lưu trữ dữ liệu.
    private SharedPreferences mPref;

    /**
     * Hàm khởi tạo của lớp Share.
     * Khởi tạo SharedPreferences để sử dụng trong lớp.
     *
     * @param context Ngữ cảnh ứng dụng để truy cập SharedPreferences.
     */
    public Share(Context context) {
        // Every Share instance uses the same "preferences" file. Values written through one
        // instance with apply() are visible to a new Share(context) created elsewhere.
        mPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    /**
     * Lưu trữ một danh sách các album vào SharedPreferences dưới dạng chuỗi JSON.
     *
     * @param list Danh sách ItemAlbum để lưu trữ.
     */
    public void putPlaylist(ArrayList<ItemAlbum> list) {
        Gson gson = new Gson();
        String jsonList = gson.toJson(list);
        // Each call replaces the whole stored list. apply() writes to disk asynchronously.
        mPref.edit().putString("list", jsonList).apply();
    }

    /**
     * Truy xuất danh sách các album từ SharedPreferences.
     *
     * @return ArrayList của ItemAlbum hoặc null nếu không tìm thấy.
     */
    public ArrayList<ItemAlbum> getPlayList() {
        String jsonList = mPref.getString("list", "");
        // A missing key and a stored "" both give null, not an empty list, so callers must check
        // for null. A stored "[]" gives an empty list.
        if (!jsonList.isEmpty()) {
            Type listType = new TypeToken<ArrayList<ItemAlbum>>() {}.getType();
            return new Gson().fromJson(jsonList, listType);
        }
        return null;
    }

    /**
     * Lưu trữ loại sắp xếp playlist hiện tại.
     *
     * @param type Kiểu sắp xếp.
     */
    public void putSortPlaylist(int type) {
        mPref.edit().putInt("sort_playlist", type).apply();
    }

    /**
     * Lấy loại sắp xếp playlist hiện tại.
     *
     * @return Kiểu sắp xếp (mặc định là 3 nếu không được đặt).
     */
    public int getSortPlaylist() {
        return mPref.getInt("sort_playlist", 3);
    }

    /**
     * Lưu trữ loại sắp xếp bài hát hiện tại.
     *
     * @param type Kiểu sắp xếp.
     */
    public void putSortSong(int type) {
        mPref.edit().putInt("sort_song", type).apply();
    }

    /**
     * Lấy loại sắp xếp bài hát hiện tại.
     *
     * @return Kiểu sắp xếp (mặc định là 1 nếu không được đặt).
     */
    public int getSortSong() {
        return mPref.getInt("sort_song", 1);
    }

    /**
     * Lưu trữ loại sắp xếp album hiện tại.
     *
     * @param type Kiểu sắp xếp.
     */
    public void putSortAlbum(int type) {
        mPref.edit().putInt("sort_album", type).apply();
    }

    /**
     * Lấy loại sắp xếp album hiện tại.
     *
     * @return Kiểu sắp xếp (mặc định là 1 nếu không được đặt).
     */
    public int getSortAlbum() {
        return mPref.getInt("sort_album", 1);
    }

    /**
     * Đặt cài đặt equalizer dựa trên các tùy chọn đã lưu.
     *
     * @param equalizer Instance của Equalizer để thiết lập.
     */
    public void setEqualizer(Equalizer equalizer) {
        // Stored values are offsets above the band's lowest level, in millibels. With a range of
        // [-1500, 1500], a stored 1000 sets -500. A band never saved uses 1000. Only bands 0 to 4
        // are touched.
        for (int i = 0; i < 5; i++) {
            equalizer.setBandLevel((short) i, (short) (mPref.getInt(i + "equalizer", 1000) + equalizer.getBandLevelRange()[0]));
        }
    }

    /**
     * Cập nhật các thanh trượt và văn bản dựa trên các cài đặt equalizer đã lưu.
     *
     * @param arrSb Mảng của các đối tượng VerticalSeekBar.
     * @param arrTv Mảng của các đối tượng TextView để hiển thị dB.
     */
    @SuppressLint("SetTextI18n")
    public void setProgressSb(VerticalSeekBar[] arrSb, TextView[] arrTv) {
        for (int i = 0; i < 5; i++) {
            arrSb[i].setProgress(mPref.getInt(i + "equalizer", 1000));
            // The label is the stored offset minus half the bar's maximum, in hundredths of a dB.
            // With max 3000 and stored 2100, it reads 600/100 = "6 dB". Integer division
            // truncates, so -250 shows "-2 dB".
            int pos = mPref.getInt(i + "equalizer", 1000) - (arrSb[i].getMax() / 2);
            arrTv[i].setText((pos / 100 + " dB").trim());
        }
    }

    /**
     * Lưu cài đặt equalizer từ các thanh trượt.
     *
     * @param arrSb Mảng của các đối tượng SeekBar.
     */
    public void saveEqualizer(SeekBar[] arrSb) {
        for (int i = 0; i < 5; i++) {
            // Progress is stored as is, on the same offset scale that setEqualizer adds back to
            // the band minimum.
            mPref.edit().putInt(i + "equalizer", arrSb[i].getProgress()).apply();
        }
    }

    /**
     * Lưu cài đặt hiện tại của equalizer.
     *
     * @param equalizer Instance của Equalizer để lưu.
     */
    public void saveEqualizer(Equalizer equalizer) {
        for (int i = 0; i < 5; i++) {
            // Turns the absolute level back into an offset: a level of -500 with minimum -1500
            // stores 1000. Both save methods write the same "0equalizer" to "4equalizer" keys.
            mPref.edit().putInt(i + "equalizer", equalizer.getBandLevel((short) i) - equalizer.getBandLevelRange()[0]).apply();
        }
    }


    /**
     * Lưu cài đặt hình nền.
     *
     * @param path Đường dẫn đến hình nền.
     */
    public void putBackground(String path) {
        mPref.edit().putString("background", path).apply();
    }

    /**
     * Truy xuất cài đặt hình nền.
     *
     * @return Đường dẫn đến hình nền hoặc chuỗi rỗng nếu không được đặt.
     */
    public String getBackground() {
        return mPref.getString("background", "");
    }

    /**
     * Lưu cài đặt chế độ tối.
     *
     * @param dark Boolean xác định xem chế độ tối có được bật hay không.
     */
    public void putDark(boolean dark) {
        mPref.edit().putBoolean("dark_theme", dark).apply();
    }

    /**
     * Truy xuất cài đặt chế độ tối.
     *
     * @return true nếu chế độ tối được bật, ngược lại false.
     */
    public boolean getDark() {
        return mPref.getBoolean("dark_theme", false);
    }

    /**
     * Lưu trữ danh sách các bài hát yêu thích vào SharedPreferences dưới dạng chuỗi JSON.
     *
     * @param arr ArrayList của ItemSong để lưu trữ.
     */
    public void putArrFav(ArrayList<ItemSong> arr) {
        Gson gson = new Gson();
        String json = gson.toJson(arr);
        mPref.edit().putString("fav", json).apply();
    }

    /**
     * Truy xuất danh sách các bài hát yêu thích từ SharedPreferences.
     *
     * @return ArrayList của ItemSong hoặc null nếu không tìm thấy.
     */
    public ArrayList<ItemSong> getArrFav() {
        String json = mPref.getString("fav", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<ArrayList<ItemSong>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
        return null;
    }

    /**
     * Thêm một album vào danh sách các album yêu thích.
     *
     * @param item Đối tượng ItemAlbum để thêm.
     */
    public void putArrFavAlbum(ItemAlbum item) {
        // Reads, appends and rewrites the whole list. There is no duplicate check, so adding the
        // same album twice stores it twice.
        ArrayList<ItemAlbum> arrAlbum = getArrFavAlbum();
        if (arrAlbum == null) {
            arrAlbum = new ArrayList<>();
        }
        arrAlbum.add(item);
        mPref.edit().putString("fav_album", new Gson().toJson(arrAlbum)).apply();
    }

    /**
     * Lưu trữ danh sách các album yêu thích vào SharedPreferences.
     *
     * @param arr ArrayList của ItemAlbum để lưu trữ.
     */
    public void putArrFavAlbum(ArrayList<ItemAlbum> arr) {
        Gson gson = new Gson();
        String json = gson.toJson(arr);
        mPref.edit().putString("fav_album", json).apply();
    }

    /**
     * Truy xuất danh sách các album yêu thích từ SharedPreferences.
     *
     * @return ArrayList của ItemAlbum hoặc null nếu không tìm thấy.
     */
    public ArrayList<ItemAlbum> getArrFavAlbum() {
        String json = mPref.getString("fav_album", "");
        if (!json.isEmpty()) {
            Type type = new TypeToken<ArrayList<ItemAlbum>>() {
            }.getType();
            return new Gson().fromJson(json, type);
        }
        return null;
    }

}
