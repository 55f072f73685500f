/*
 * Starts the app over the sample library and prints what the Library screen shows: the text of
 * each menu row, then each album in the grid with its artist. It lets the looper run for about a
 * second, scrolls the grid to its last item and waits another half second. Finally it draws the
 * whole window into target/main-screen.png.
 */
package com.zenbetia.os13.imusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbetia.os13.imusic.item.ItemAlbum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: does the host's part (the device's media library, permissions) and launches the app
 * from its launcher activity, as Android does. Run with `mvn -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = SampleLibrary.startMain();
        System.out.println("Library:");
        // These are the menu rows whose text is printed. Each may be a layout, so text joins the
        // text of all the TextViews under it.
        int[] rows = {R.id.ll_list, R.id.ll_artist, R.id.ll_album, R.id.ll_song, R.id.ll_favorites,
                R.id.ll_composer, R.id.ll_genres};
        for (int id : rows) {
            System.out.println("  " + text(main.findViewById(id)));
        }
        GridView grid = main.findViewById(R.id.gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item instanceof ItemAlbum) {
                ItemAlbum album = (ItemAlbum) item;
                System.out.println("  album: " + album.getName() + " - " + album.getArtist());
            }
        }

        // These conditions test only the clock, so idleUntil keeps running the main looper and
        // sleeping until 1 s, then 1.5 s, have passed. Its 10 s limit is not reached.
        long glide = System.currentTimeMillis() + 1000;
        SampleLibrary.idleUntil(() -> System.currentTimeMillis() > glide);
        grid.smoothScrollToPosition(grid.getAdapter().getCount() - 1);
        SampleLibrary.idleUntil(() -> System.currentTimeMillis() > glide + 500);
        View screen = main.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /**
     * Joins the text of every TextView under view, depth first and with no separators; other views
     * add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder s = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) s.append(text(group.getChildAt(i)));
        }
        return s.toString();
    }
}
