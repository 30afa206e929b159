/*
 * Drives a PIPView that Robolectric lays out at 320 by 320 pixels, with one 200 by 200 picture
 * placed through addLeftPic and loadImages before each test. It checks what a user sees: a frame
 * file drawn over the picture, layers stacked, reordered and deleted, pinch gestures in each mode,
 * and long presses. Touches come from UserInput, so they pass through dispatchTouchEvent as a real
 * finger's would. Long-press timing is driven by idling the paused main looper, and the shared
 * ImageLoader is torn down after each test.
 */
package com.quabetia.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabetia.pipcamera.stickers.CustomTouch;
import com.quabetia.pipcamera.stickers.ImageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PIPViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Object longClicked;
    /**
     * JUnit makes a new instance for every test, so these fields give each test a fresh view and
     * picture; the subclass records which image a long click reported, and longClicked stays null
     * until one fires.
     */
    private final PIPView view = new PIPView(context) {
        @Override
        public void onLongClick(Object img, CustomTouch.PointInfo touchPoint) {
            longClicked = img;
        }
    };
    private final ImageObject picture = picture();

    @Before
    public void placePicture() {
        // A layout of 320 by 320 gives the view a size without an activity, and every coordinate
        // in these tests is in this space.
        view.layout(0, 0, 320, 320);
        view.addLeftPic(picture);
        // Top-left at (60, 60): the 200x200 picture is centred at (160, 160).
        view.loadImages(context, 60, 60, null);
    }

    @After
    public void tearDown() {
        // ImageLoader is a process-wide singleton that outlives each test's application, so it is
        // destroyed here to leave it uninitialised for the next test.
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void customFrameFromAFileIsDrawnOverThePicture() throws Exception {
        Bitmap frame = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.MAGENTA);
        view.setBackground(UserInput.writePicture("frame.png", frame), 0);
        // Pixel (1, 1) lies outside the picture, which spans 60 to 260 on each axis, so magenta
        // there can only come from the frame read back from the file.
        assertEquals(Color.MAGENTA, view.getBitmap().getPixel(1, 1));
    }

    @Test
    public void layersAreAddedRearrangedAndDeleted() {
        ImageObject first = picture(), second = picture();
        view.init(first);
        view.init(second);
        // Only the two init calls count as layers; the picture placed by addLeftPic is in
        // getImages but not in this count.
        assertEquals(2, view.getLayersCount());
        // init appends in call order, and the left picture ends up last.
        assertEquals(Arrays.asList(first, second, picture), view.getImages());

        // Moving index 0 to index 2 shifts the others down by one, so the left picture goes from
        // index 2 to 1 and its own position field follows.
        view.rearrange(0, 2, first);
        assertEquals(Arrays.asList(second, picture, first), view.getImages());
        assertEquals(1, picture.getPosition());

        view.delete(first);
        assertEquals(Arrays.asList(second, picture), view.getImages());
        assertEquals(1, view.getLayersCount());
    }

    @Test
    public void modesRotateStretchOrScaleUniformly() {
        // Starts in rotate mode: a quarter turn of the fingers turns the picture.
        UserInput.pinch(view, 120, 160, 200, 160, 160, 120, 160, 200);
        // The line between the fingers turns from horizontal to vertical, a quarter turn, and
        // stays 80 long, so the angle becomes pi over 2 and the scale stays 1.
        assertEquals(Math.PI / 2, picture.getAngle(), 0.001);
        assertEquals(1, picture.getScaleX(), 0.001);

        // Stretch: spreading along X scales X alone and turns nothing.
        view.trackballClicked();
        UserInput.pinch(view, 120, 160, 200, 160, 80, 120, 240, 200);
        // The X gap between the fingers grows from 80 to 160, doubling scale X, while scale Y and
        // the earlier quarter turn keep their values.
        assertEquals(2, picture.getScaleX(), 0.001);
        assertEquals(1, picture.getScaleY(), 0.001);
        assertEquals(Math.PI / 2, picture.getAngle(), 0.001);

        // Uniform: both axes from their mean, no turn.
        view.trackballClicked();
        UserInput.pinch(view, 120, 160, 200, 160, 160, 80, 160, 240);
        // The finger distance grows from 80 to 160, a factor of 2, applied to the mean of scale X
        // 2 and scale Y 1: 1.5 times 2 gives 3 on both axes, and the quarter turn of the fingers
        // is ignored.
        assertEquals(3, picture.getScaleX(), 0.001);
        assertEquals(3, picture.getScaleY(), 0.001);
        assertEquals(Math.PI / 2, picture.getAngle(), 0.001);
        // The fingers' midpoint stays at (160, 160) throughout, so the centre does not move.
        assertEquals(160, picture.getCenterX(), 0.001);
    }

    @Test
    public void pressHeldInPlaceIsALongClickAndAMovedOneIsNot() {
        long timeout = ViewConfiguration.getLongPressTimeout();
        long t = SystemClock.uptimeMillis();
        UserInput.touch(view, t, MotionEvent.ACTION_DOWN, 150, 150);
        // The press at (150, 150) falls inside the picture; idling 50 ms short of the timeout runs
        // queued callbacks without firing the long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout - 50));
        assertNull(longClicked);
        // Another 100 ms passes the timeout by 50, so the long click reports the picture under the
        // finger.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertSame(picture, longClicked);
        UserInput.touch(view, t, MotionEvent.ACTION_UP, 150, 150);

        longClicked = null;
        t = SystemClock.uptimeMillis();
        UserInput.touch(view, t, MotionEvent.ACTION_DOWN, 150, 150);
        // A 40-pixel move before the timeout cancels the long press, so even well past the timeout
        // none is reported.
        UserInput.touch(view, t, MotionEvent.ACTION_MOVE, 190, 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(timeout + 100));
        assertNull(longClicked);
    }

    /**
     * A new blank 200 by 200 picture on every call, so the layers in a test are distinct objects.
     */
    private ImageObject picture() {
        return new ImageObject(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888), context.getResources());
    }
}
