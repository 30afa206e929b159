/*
 * Launches PIPCameraScreen with an ACTION_VIEW intent for the file named by the photo system
 * property. It lets startup work and any blur task finish, then draws the decor view into a bitmap
 * and writes it as a PNG. It asserts nothing and prints only where the screen went.
 */
package com.quabetia.pipcamera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: opens the photo given as -Dphoto the way a gallery's "open with" does, and draws the
 * screen to target/screen.png. Run by name only: mvn test -Dtest=OpenPhoto -Dphoto=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class OpenPhoto {

    @Test
    public void open() throws Exception {
        File photo = new File(System.getProperty("photo")).getAbsoluteFile();
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/*");
        PIPCameraScreen screen = Robolectric.buildActivity(PIPCameraScreen.class, intent).setup().get();
        // Runs everything startup posted to the main looper before blurTask is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to 60 seconds for the background blur, then idles again so its main-thread
        // completion runs before the screenshot.
        if (screen.blurTask != null) {
            ((AsyncTask<?, ?, ?>) screen.blurTask).get(60, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();

        View window = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen written to " + out);
    }
}
