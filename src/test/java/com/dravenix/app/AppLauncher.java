/*
 * Builds MainActivity from a launcher intent that carries the backend address, and polls the main
 * looper until the login screen has filled in the parts the backend supplies. It then draws the
 * whole window into a bitmap and writes that bitmap as a PNG.
 */
package com.dravenix.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the launcher's login screen, pointed at the backend given by
 * -Ddomain (default 127.0.0.1:8080/appserver), and saves a picture of it to target/screen.png.
 * Run it with: mvn -B test -Dtest=AppLauncher -Ddomain=127.0.0.1:8080/appserver
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        // Sets the device's ANDROID_ID to Driver.DEVICE before the activity starts, so the app
        // reads the same ID the Driver-based tests use.
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Driver.DEVICE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .putExtra("domain", System.getProperty("domain", "127.0.0.1:8080/appserver"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        TextView poweredBy = main.findViewById(R.id.lblPord);
        ImageView logo = main.findViewById(R.id.imgLogo);
        // Waits up to 15 seconds, idling the main looper every 20 ms, until the powered-by text is
        // non-empty and the logo holds a BitmapDrawable; on timeout the picture is taken anyway.
        long end = System.currentTimeMillis() + 15000;
        while ((poweredBy.getText().length() == 0 || !(logo.getDrawable() instanceof BitmapDrawable))
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        View screen = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 is ignored for PNG, which is lossless.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The note is added only when the powered-by text stayed empty.
        System.out.println("The login screen is in " + file.getAbsolutePath()
                + (poweredBy.getText().length() == 0 ? " (the backend did not answer)" : ""));
    }
}
