/*
 * Static helpers for reading the screen size and for writing a Bitmap as a PNG under external
 * storage. The size methods choose the display API by platform level. Both save methods create
 * their folder if needed, compress at full quality, and return where the file landed, or null on
 * failure.
 */
package com.quabetia.pipcamera.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

public class Utils {
	@SuppressLint("NewApi")
	public static int getDeviceWidth(Context context) {
		int width;
		Point pointsize = new Point();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// getSize exists only from Honeycomb on; older devices fall back to the deprecated
		// getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			display.getSize(pointsize);
			width = pointsize.x;
		} else {
			width = display.getWidth();
		}
		return width;
	}

	@SuppressLint("NewApi")
	public static int getDeviceHeight(Context context) {
		int height;
		Point pointsize = new Point();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			display.getSize(pointsize);
			height = pointsize.y;
		} else {
			height = display.getHeight();
		}
		return height;
	}

	/**
	 * Writes filename plus .png into the PIP Photos folder, overwriting any file with that name.
	 * Returns the absolute File, or null if compression fails or writing throws.
	 */
	public static File saveImage(Bitmap bitmapSave, int originalbmpwidth, int originalbmpheight,String filename) {

		/** Storing image in PIP Photos folder */
		File dir = new File(Environment.getExternalStorageDirectory() + "/PIP Photos/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File mFile = new File(dir, filename + ".png");

		/** Saving an bitmap */

		try (FileOutputStream out = new FileOutputStream(mFile)) {
			// PNG is lossless, so the quality value 100 does not change the output; a false return
			// falls through to null.
			if (bitmapSave.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				return mFile.getAbsoluteFile();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Same flow as saveImage but into pip/temp, returning the path string instead of a File; for
	 * example, name "x" gives a path ending in pip/temp/x.png.
	 */
	public static String saveTempImage(Bitmap bitmapSave,
			int originalbmpwidth, int originalbmpheight, String filename) {

		/** Storing image in pip/temp folder */
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/pip/temp/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File mFile = new File(dir, filename + ".png");

		/** Saving an bitmap */

		try (FileOutputStream out = new FileOutputStream(mFile)) {
			if (bitmapSave.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				return mFile.getAbsolutePath();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}
		return null;
	}

}
