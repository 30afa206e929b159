/*
 * Builds the inputs the tests feed the app: picture and text files in the application's files
 * folder, and touch gestures as sequences of MotionEvents. drag and pinch stamp every event of a
 * gesture with one down time and send them in the order a real gesture makes. Both go through
 * touch, which turns coordinate pairs into pointers and dispatches the event to the view.
 */
package com.quabetia.pipcamera;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What a user hands the app: picture files, and touches as a finger, or two, would make them. */
final class UserInput {

    private UserInput() {
    }

    /** Writes the bitmap into the app's files, as PNG or, for a .jpg name, JPEG. */
    static File writePicture(String name, Bitmap bitmap) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Creates any folders that a name such as a/b.png needs.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality of 90 matters only for JPEG; PNG is lossless and ignores it.
            bitmap.compress(name.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        }
        return file;
    }

    static File writeText(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The text is encoded in the platform's default charset.
            out.write(text.getBytes());
        }
        return file;
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, fromX, fromY);
        // The finger jumps to the end point in a single move event, with no steps between.
        touch(view, t, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, t, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Two fingers go down at (x1, y1) and (x2, y2), move to the next two points, and lift. */
    static void pinch(View view, float x1, float y1, float x2, float y2,
                      float toX1, float toY1, float toX2, float toY2) {
        long t = SystemClock.uptimeMillis();
        // Puts index 1 into the action's pointer-index bits, so the pointer-down and pointer-up
        // below refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, t, MotionEvent.ACTION_DOWN, x1, y1);
        touch(view, t, MotionEvent.ACTION_POINTER_DOWN | second, x1, y1, x2, y2);
        touch(view, t, MotionEvent.ACTION_MOVE, toX1, toY1, toX2, toY2);
        // The pointer-up event still carries both fingers; only the ACTION_UP after it has one.
        touch(view, t, MotionEvent.ACTION_POINTER_UP | second, toX1, toY1, toX2, toY2);
        touch(view, t, MotionEvent.ACTION_UP, toX1, toY1);
    }

    /** Sends an event with one pointer per (x, y) pair. */
    static void touch(View view, long downTime, int action, float... xy) {
        // An odd trailing coordinate is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids match indexes, so a finger keeps the same id from one event to the next.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
        }
        // The event time is now and the down time is the gesture's; the rest leave meta and button
        // state, device, edge flags, source and flags at 0 and both precisions at 1.
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count,
                properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
