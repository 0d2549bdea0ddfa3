/*
 * Starts the app from its launcher activity and saves a PNG of the screen for each of the four
 * tabs. The home tab is drawn right after start, and the loop then selects each remaining tab
 * before drawing it.
 */
package com.support.android.designlibdemo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as Android would, from the manifest's launcher activity, and saves a picture of
 * each tab under target/screenshots: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The saved static state is restored before launching, as in the other tests.
        RunningApp.reset();
        BreadActivity activity = RunningApp.start();
        save(activity, "home");
        String[] names = {"home", "bread", "ingredients", "method"};
        // The loop starts at tab 1 because the home tab was saved before it.
        for (int tab = 1; tab < names.length; tab++) {
            RunningApp.selectTab(activity, tab);
            save(activity, names[tab]);
        }
    }

    private static void save(BreadActivity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the size of the decor view, which is set by the configured screen
        // qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots on the first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
