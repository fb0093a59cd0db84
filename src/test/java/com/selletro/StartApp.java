/*
 * Renders the home screen to a PNG under Robolectric's native graphics. The activity is built and
 * shown, then the looper is idled so posted work runs. The decor view is drawn into an ARGB_8888
 * bitmap of its laid-out size, and the bitmap is compressed into a file.
 */
package com.selletro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the app in its host, Robolectric, and writes the home screen to target/screens/home.png:
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup, so the drawn frame includes it.
        shadowOf(getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        // The decor view has real dimensions only after setup has laid it out. A width or height
        // of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File screens = new File("target/screens");
        // The folder may already exist, so the result of mkdirs is ignored.
        screens.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(screens, "home.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
