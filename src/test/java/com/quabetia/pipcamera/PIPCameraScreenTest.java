/*
 * Drives PIPCameraScreen through Robolectric, starting from a gallery-style ACTION_VIEW of an
 * 800x600 blue JPEG. Before each test, setup waits for the blur task and idles the main looper so
 * the view holds the placed picture. The tests cover what opening places, frame picking, drags and
 * pinches through UserInput, swapping the bottom bars, and saving with its success and failure
 * toasts. They also cover an undecodable file and a picked picture loading behind a progress
 * dialog. idleUntil polls because background work finishes off the main thread.
 */
package com.quabetia.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabetia.pipcamera.stickers.ImageObject;
import com.quabetia.pipcamera.utils.PIPUtilityFrames;
import com.zalrito.pipcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PIPCameraScreenTest {

    private PIPCameraScreen screen;
    private PIPView view;

    @Before
    public void openPhoto() throws Exception {
        File photo = UserInput.writePicture("photo.jpg", photo(800, 600, Color.BLUE));
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/*");
        screen = Robolectric.buildActivity(PIPCameraScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((AsyncTask<?, ?, ?>) screen.blurTask).get(30, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        view = screen.findViewById(R.id.collageView);
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void openedPhotoIsPlacedOverItsBlurWithTheTrayOpen() {
        // The blur is also written as a PNG under pip/temp on external storage, at the view's
        // size.
        Bitmap blur = BitmapFactory.decodeFile(
                new File(Environment.getExternalStorageDirectory(), "pip/temp/blurbg.png").getPath());
        assertEquals(view.getWidth(), blur.getWidth());
        assertEquals(view.getHeight(), blur.getHeight());
        assertEquals(view.getWidth(), view.getBlurImage().getWidth());
        assertEquals(1, view.getImages().size());
        // The placed bitmap is 1000 wide from an 800-wide photo, so opening resizes it rather than
        // placing the decode as it is.
        assertEquals(1000, ((ImageObject) view.getImages().get(0)).getBitmap().getWidth());
        // One tray child per entry of PIPConstants.FRAME_IC_ARRAY, which has nine.
        assertEquals(9, ((ViewGroup) screen.findViewById(R.id.texture_layout)).getChildCount());
        // Opening shows the frame tray and hides the main options bar.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottombar).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutBottomMainOptions).getVisibility());
    }

    @Test
    public void pickingAThumbnailDrawsItsFrameAndRecentresThePicture() {
        int brown = Color.rgb(109, 76, 65);
        // Checking that the corner colour is absent first shows that the later click is what draws
        // it.
        assertNotEquals(brown, view.getBitmap().getPixel(2, 2));
        // Drags the picture away first, so the recentring below is a real move.
        UserInput.drag(view, 160, 160, 200, 200);

        // An id matching no frame leaves the corner unchanged.
        screen.onFrameSelected(12345);
        assertNotEquals(brown, view.getBitmap().getPixel(2, 2));
        // Tray thumbnails carry their drawable id as view id, so the last frame's thumbnail is
        // found by it.
        screen.findViewById(R.drawable.frame_16_thumble).performClick();
        assertEquals(brown, view.getBitmap().getPixel(2, 2));
        ImageObject picture = (ImageObject) view.getImages().get(0);
        Rect hole = view.getLeftRect();
        // After a frame is picked, the picture's centre sits at the top-left corner of the view's
        // left rect.
        assertEquals(hole.left, picture.getCenterX(), 0.01);
        assertEquals(hole.top, picture.getCenterY(), 0.01);
        assertEquals(4, PIPUtilityFrames.getCenter(8).length);
    }

    @Test
    public void dragMovesThePictureAndSpreadScalesIt() {
        ImageObject picture = (ImageObject) view.getImages().get(0);
        float x = picture.getCenterX(), y = picture.getCenterY();
        // A one-finger drag moves the centre by exactly the finger's travel: 30 right and 50 down.
        UserInput.drag(view, 160, 160, 190, 210);
        assertEquals(x + 30, picture.getCenterX(), 0.01);
        assertEquals(y + 50, picture.getCenterY(), 0.01);

        float scale = picture.getScaleX();
        // The fingers start 40 px apart and end 120 px apart on one horizontal line, yet both axes
        // triple. So the picture takes the uniform scale here: under stretch, the zero vertical
        // spread would leave scaleY alone.
        UserInput.pinch(view, 140, 160, 180, 160, 100, 160, 220, 160);
        assertEquals(scale * 3, picture.getScaleX(), 0.01);
        assertEquals(scale * 3, picture.getScaleY(), 0.01);
    }

    @Test
    public void backAndFramesSwapTheBottomBars() {
        View tray = screen.findViewById(R.id.bottombar), options = screen.findViewById(R.id.layoutBottomMainOptions);
        // Back hides the tray and shows the options; the tray keeps its nine thumbnails.
        screen.findViewById(R.id.imgViewBack).performClick();
        assertEquals(View.INVISIBLE, tray.getVisibility());
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(9, ((ViewGroup) screen.findViewById(R.id.texture_layout)).getChildCount());

        ((ViewGroup) options).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, tray.getVisibility());
        assertEquals(View.INVISIBLE, options.getVisibility());
    }

    @Test
    public void saveWritesTheScreenIntoPipPhotosOnlyWithAPicture() {
        File dir = new File(Environment.getExternalStorageDirectory(), "PIP Photos");
        screen.findViewById(R.id.imgViewSave).performClick();
        // The toast arrives only after background work finishes, so the test polls the looper
        // until it shows.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The PNG has the view's size, so the whole view is saved.
        assertEquals(view.getWidth(), png.getWidth());
        assertEquals(view.getHeight(), png.getHeight());

        // With flagLeftImage false the screen refuses to save, and the folder keeps its single
        // file.
        view.flagLeftImage = false;
        screen.findViewById(R.id.imgViewSave).performClick();
        assertEquals("Please Add picture on frame", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void saveThatCannotWriteSaysSo() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "PIP Photos");
        assertTrue(dir.getParentFile().mkdirs() || dir.getParentFile().isDirectory());
        // A plain file where the PIP Photos folder belongs makes the write fail.
        UserInput.writeText(dir, "a file where the folder belongs");
        screen.findViewById(R.id.imgViewSave).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void photoThatCannotBeDecodedLeavesTheFrameAndTrayUsable() throws Exception {
        // A .jpg that holds text decodes to nothing; the screen must still close its dialog and
        // stay usable.
        File notAPhoto = UserInput.writeText(new File(screen.getFilesDir(), "notes.jpg"), "not a picture");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notAPhoto), "image/*");
        PIPCameraScreen other = Robolectric.buildActivity(PIPCameraScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((PIPView) other.findViewById(R.id.collageView)).getImages().size());
        other.findViewById(R.id.imgViewSave).performClick();
        assertEquals("Please Add picture on frame", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickedPictureIsLoadedBehindAProgressDialog() throws Exception {
        File picked = UserInput.writePicture("picked.png", photo(300, 200, Color.RED));
        // Delivers a picker-style result carrying the file path under original_image_path.
        screen.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("original_image_path", picked.getPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog shows at once and closes once loading has finished.
        assertTrue(progress.isShowing());
        idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    private static Bitmap photo(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void idleUntil(BooleanSupplier done) {
        // Gives up after 10 seconds, so a broken path fails on the next assertion instead of
        // hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idles between checks so callbacks posted by background work run; the short sleep
            // gives that work time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }
}
