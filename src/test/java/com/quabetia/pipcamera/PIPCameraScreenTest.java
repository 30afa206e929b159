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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabetia.pipcamera.stickers.ImageObject;
import com.zalrito.pipcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PIPCameraScreenTest {

    private PIPCameraScreen screen;
    private PIPView view;

    @Before
    public void openPhoto() throws Exception {
        File photo = writePhoto("photo.jpg", 800, 600, Color.BLUE);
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
        Bitmap blur = BitmapFactory.decodeFile(
                new File(Environment.getExternalStorageDirectory(), "pip/temp/blurbg.png").getPath());
        assertEquals(view.getWidth(), blur.getWidth());
        assertEquals(view.getHeight(), blur.getHeight());
        assertEquals(view.getWidth(), view.getBlurImage().getWidth());
        assertEquals(1, view.getImages().size());
        assertEquals(1000, ((ImageObject) view.getImages().get(0)).getBitmap().getWidth());
        assertEquals(9, ((ViewGroup) screen.findViewById(R.id.texture_layout)).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottombar).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layoutBottomMainOptions).getVisibility());
    }

    @Test
    public void pickingAThumbnailDrawsItsFrameAndRecentresThePicture() {
        int brown = Color.rgb(109, 76, 65);
        assertNotEquals(brown, view.getBitmap().getPixel(2, 2));
        drag(160, 160, 200, 200);

        screen.onFrameSelected(12345);
        assertNotEquals(brown, view.getBitmap().getPixel(2, 2));
        screen.findViewById(R.drawable.frame_16_thumble).performClick();
        assertEquals(brown, view.getBitmap().getPixel(2, 2));
        ImageObject picture = (ImageObject) view.getImages().get(0);
        Rect hole = view.getLeftRect();
        assertEquals(hole.left, picture.getCenterX(), 0.01);
        assertEquals(hole.top, picture.getCenterY(), 0.01);
    }

    @Test
    public void dragMovesThePictureAndSpreadScalesIt() {
        ImageObject picture = (ImageObject) view.getImages().get(0);
        float x = picture.getCenterX(), y = picture.getCenterY();
        drag(160, 160, 190, 210);
        assertEquals(x + 30, picture.getCenterX(), 0.01);
        assertEquals(y + 50, picture.getCenterY(), 0.01);

        float scale = picture.getScaleX();
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, 140, 160);
        touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 140, 160, 180, 160);
        touch(t, MotionEvent.ACTION_MOVE, 100, 160, 220, 160);
        touch(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 160, 220, 160);
        touch(t, MotionEvent.ACTION_UP, 100, 160);
        assertEquals(scale * 3, picture.getScaleX(), 0.01);
        assertEquals(scale * 3, picture.getScaleY(), 0.01);
    }

    @Test
    public void backAndFramesSwapTheBottomBars() {
        View tray = screen.findViewById(R.id.bottombar), options = screen.findViewById(R.id.layoutBottomMainOptions);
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
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved[0].getPath()));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(view.getWidth(), png.getWidth());
        assertEquals(view.getHeight(), png.getHeight());

        view.flagLeftImage = false;
        screen.findViewById(R.id.imgViewSave).performClick();
        assertEquals("Please Add picture on frame", ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.listFiles().length);
    }

    @Test
    public void pickedPictureIsLoadedBehindAProgressDialog() throws Exception {
        File picked = writePhoto("picked.png", 300, 200, Color.RED);
        screen.onActivityResult(11, Activity.RESULT_OK, new Intent().putExtra("original_image_path", picked.getPath()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }

    private static File writePhoto(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        bitmap.setPixel(0, 0, Color.WHITE);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        touch(t, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(t, MotionEvent.ACTION_MOVE, toX, toY);
        touch(t, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Sends an event with one pointer per (x, y) pair to the view. */
    private void touch(long downTime, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
    }
}
