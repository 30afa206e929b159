/*
 * Resizes a bitmap to given bounds in one of two ways, and answers null for a null source.
 */
package com.quabetia.pipcamera.stickers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class ScalingUtilities {

	/**
	 * FIT keeps the whole picture inside the bounds; CROP fills them exactly, cutting the overflow
	 * evenly from both sides.
	 */
	public enum ScalingLogic {
		CROP, FIT
	}

	public static Bitmap createScaledBitmap(Bitmap src, int dstWidth, int dstHeight, ScalingLogic logic) {
		if (src == null) {
			return null;
		}
		int width = src.getWidth(), height = src.getHeight();
		if (logic == ScalingLogic.FIT) {
			// FIT takes the smaller ratio: 400x200 into 100x100 uses 0.25 and gives 100x50. Each
			// side is at least 1 pixel.
			float scale = Math.min((float) dstWidth / width, (float) dstHeight / height);
			return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(width * scale)),
					Math.max(1, Math.round(height * scale)), true);
		}
		// CROP takes the larger ratio and draws only the source part that fills the bounds:
		// 400x200 into 100x100 uses 0.5, so a 200x200 square from x 100 is drawn.
		float scale = Math.max((float) dstWidth / width, (float) dstHeight / height);
		int cropWidth = Math.round(dstWidth / scale), cropHeight = Math.round(dstHeight / scale);
		int left = (width - cropWidth) / 2, top = (height - cropHeight) / 2;
		Bitmap dst = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
		new Canvas(dst).drawBitmap(src, new Rect(left, top, left + cropWidth, top + cropHeight),
				new Rect(0, 0, dstWidth, dstHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
		return dst;
	}
}
