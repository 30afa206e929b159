/*
 * Robolectric tests of the bitmap helpers, built on synthetic pictures of vertical colour bands so
 * each result can be worked out by hand. They cover FIT and CROP sizes and crop position,
 * fitToViewByRect offsets, and the blur softening a black-white edge while leaving its source
 * alone. They also cover getBitmapFromUri bounding, its EXIF turn and its null for a missing file.
 * tearDown destroys the ImageLoader singleton after every test.
 */
package com.quabetia.pipcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabetia.pipcamera.stickers.ScalingUtilities;
import com.quabetia.pipcamera.stickers.ScalingUtilities.ScalingLogic;
import com.quabetia.pipcamera.utils.PIPBitmapUTils;
import com.quabetia.pipcamera.utils.PPBlurUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The bitmap rules that opening a photo, its blur and its frame rest on. */
@RunWith(RobolectricTestRunner.class)
public class BitmapRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void fitKeepsTheWholePictureAndCropCutsEvenly() {
        assertNull(ScalingUtilities.createScaledBitmap(null, 100, 100, ScalingLogic.FIT));
        // Four 100-pixel bands. A centred square crop keeps x 100 to 300, the two green bands, so
        // both edge columns must be green.
        Bitmap wide = bands(400, 200, Color.RED, Color.GREEN, Color.GREEN, Color.BLUE);
        assertSize(100, 50, ScalingUtilities.createScaledBitmap(wide, 100, 100, ScalingLogic.FIT));
        assertSize(50, 100, ScalingUtilities.createScaledBitmap(bands(200, 400, Color.RED), 100, 100, ScalingLogic.FIT));

        Bitmap crop = ScalingUtilities.createScaledBitmap(wide, 100, 100, ScalingLogic.CROP);
        assertSize(100, 100, crop);
        assertEquals(Color.GREEN, crop.getPixel(0, 50));
        assertEquals(Color.GREEN, crop.getPixel(99, 50));
    }

    @Test
    public void fitToViewByRectCentresWideAndTallBitmaps() {
        // 200x100 into 300x300 scales by 1.5 to 300x150, leaving 75 above and below.
        assertEquals(new Rect(0, 75, 300, 225), PIPBitmapUTils.fitToViewByRect(bands(200, 100, Color.RED), 300, 300));
        assertEquals(new Rect(75, 0, 225, 300), PIPBitmapUTils.fitToViewByRect(bands(100, 200, Color.RED), 300, 300));
    }

    @Test
    public void fastblurBlursAnEdgeIntoACopyOfTheSameSize() {
        // Two 30-pixel bands meet between x 29 and 30. At radius 25, pixel 29 averages 26 black
        // and 25 white, so its red is about 125, well inside the 60 to 195 range.
        Bitmap sharp = bands(60, 60, Color.BLACK, Color.WHITE);
        Bitmap blurred = PPBlurUtils.fastblur(sharp, 25);
        assertSize(60, 60, blurred);
        int edge = Color.red(blurred.getPixel(29, 30));
        assertTrue("edge " + edge, edge > 60 && edge < 195);
        // The source keeps its black pixel, so the blur went into a new bitmap.
        assertEquals(Color.BLACK, sharp.getPixel(29, 30));
    }

    @Test
    public void bitmapFromUriIsBoundedTurnedUprightOrNull() throws Exception {
        File big = UserInput.writePicture("big.png", bands(800, 400, Color.RED));
        // 800x400 with bounds of 100 samples by 8 to 100x50, by Uri and by path alike.
        assertSize(100, 50, PIPBitmapUTils.getBitmapFromUri(context, 100, 100, false, Uri.fromFile(big), null));
        assertSize(100, 50, PIPBitmapUTils.getBitmapFromUri(context, 100, 100, false, null, big.getPath()));
        assertNull(PIPBitmapUTils.getBitmapFromUri(context, 100, 100, false,
                Uri.fromFile(new File(big.getParent(), "missing.png")), null));

        File turned = UserInput.writePicture("turned.jpg", bands(80, 40, Color.RED));
        ExifInterface exif = new ExifInterface(turned.getPath());
        // Tags the saved JPEG with a 90-degree orientation, so only the applyExifOrientation flag
        // differs between the two decodes below.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Bounds of 1000 keep the sample size at 1, so the 80x40 picture comes back as 40x80 only
        // when EXIF is applied.
        assertSize(40, 80, PIPBitmapUTils.getBitmapFromUri(context, 1000, 1000, true, Uri.fromFile(turned), null));
        assertSize(80, 40, PIPBitmapUTils.getBitmapFromUri(context, 1000, 1000, false, Uri.fromFile(turned), null));
    }

    /** Vertical bands of the given colours, of equal width, side by side. */
    private static Bitmap bands(int width, int height, int... colors) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The column picks the band: with width 400 and four colours, columns 0 to 99 take the
            // first colour.
            pixels[i] = colors[(i % width) * colors.length / width];
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static void assertSize(int width, int height, Bitmap bitmap) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
