/*
 * Bitmap loading helpers. One decodes a picture by Uri, opening the stream up to three times
 * (size, pixels, EXIF); the other computes where a fitted bitmap sits centred in a view.
 */
package com.quabetia.pipcamera.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class PIPBitmapUTils {

	/**
	 * Decodes the picture behind imageUri (or, when it is null, the file at filePath), sampled
	 * down by powers of two while it stays at least maxWidth wide or maxHeight high, so that
	 * fitting it into those bounds never enlarges it. With applyExifOrientation the picture is
	 * turned upright by its EXIF orientation. Answers null when it cannot be read.
	 */
	public static Bitmap getBitmapFromUri(Context context, int maxWidth, int maxHeight,
			boolean applyExifOrientation, Uri imageUri, String filePath) {
		// The Uri wins when both are given; a path becomes a file Uri, so both go through the
		// ContentResolver.
		Uri uri = imageUri != null ? imageUri : filePath != null ? Uri.fromFile(new File(filePath)) : null;
		if (uri == null) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the size and allocates no pixels, so the sample size can
			// be chosen before the real decode.
			options.inJustDecodeBounds = true;
			try (InputStream in = resolver.openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			int sampleSize = 1;
			// Doubles while the halved size still reaches either bound. 800x400 with bounds of
			// 100x100 stops at 8 and decodes 100x50.
			while (options.outWidth / (sampleSize * 2) >= maxWidth
					|| options.outHeight / (sampleSize * 2) >= maxHeight) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap bitmap;
			// Each pass opens a fresh stream, since the previous one has been read.
			try (InputStream in = resolver.openInputStream(uri)) {
				bitmap = BitmapFactory.decodeStream(in, null, options);
			}
			if (bitmap == null || !applyExifOrientation) {
				return bitmap;
			}
			int orientation;
			// EXIF is read only after a successful decode; a missing tag counts as normal.
			try (InputStream in = resolver.openInputStream(uri)) {
				orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
			}
			// Only the three plain rotations are handled; mirrored orientations come back
			// unturned.
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			if (degrees == 0) {
				return bitmap;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Rotating by 90 or 270 swaps the sides: 80x40 becomes 40x80.
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The rect, in view coordinates, where the bitmap fitted whole into the view, aspect kept,
	 * stands centred.
	 */
	public static Rect fitToViewByRect(Bitmap bitmap, int viewWidth, int viewHeight) {
		// The smaller ratio keeps the whole bitmap: 200x100 in 300x300 scales by 1.5 to 300x150,
		// which leaves a top of 75.
		float scale = Math.min((float) viewWidth / bitmap.getWidth(), (float) viewHeight / bitmap.getHeight());
		int width = Math.round(bitmap.getWidth() * scale), height = Math.round(bitmap.getHeight() * scale);
		int left = (viewWidth - width) / 2, top = (viewHeight - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}
}
