/*
 * Renders the menu activity's first screen to an image file under Robolectric with native
 * graphics, on a 360 by 640 dp xhdpi screen. The activity is set up, the main looper runs three
 * seconds of queued work, and then the decor view is drawn into a bitmap and written out as a PNG.
 */
package com.obdavik.tech.families3.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app: the manifest's launcher activity under Robolectric, and saves its first screen
 * as target/first-screen.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // setup() runs create, start and resume, so the window is laid out before anything is
        // drawn.
        Activity activity = Robolectric.buildActivity(CFamilies.class).setup().get();
        // Delayed posts due within 3000 ms run now, so the capture shows the screen after its
        // opening work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view in pixels; at xhdpi's density of 2, each dp is 2
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist there.
        try (FileOutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
