/*
 * Separable box blur. A row pass over every row writes into a scratch array, then a column pass
 * over every column writes back into the pixel array. Each pass keeps a running sum per channel,
 * so the cost per pixel does not grow with the radius.
 */
package com.quabetia.pipcamera.utils;

import android.graphics.Bitmap;

public class PPBlurUtils {

	/**
	 * A blurred copy of the bitmap, of the same size: each channel of each pixel is averaged over a
	 * box of (2 * radius + 1) pixels, first along the rows and then along the columns, edges
	 * repeated. The source is left unchanged.
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, int radius) {
		int w = sentBitmap.getWidth(), h = sentBitmap.getHeight();
		int[] pixels = new int[w * h];
		sentBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] rows = new int[w * h];
		for (int y = 0; y < h; y++) {
			boxBlur(pixels, rows, y * w, 1, w, radius);
		}
		for (int x = 0; x < w; x++) {
			boxBlur(rows, pixels, x, w, h, radius);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Blurs the line of n pixels of src starting at start, step apart, into the same places of dst. */
	private static void boxBlur(int[] src, int[] dst, int start, int step, int n, int radius) {
		// Primes the window for pixel 0. Clamped indices repeat the edge pixel, so at radius 1
		// pixel 0 is summed twice, plus pixel 1.
		int window = 2 * radius + 1;
		long[] sum = new long[4];
		for (int i = -radius; i <= radius; i++) {
			add(sum, src[start + clamp(i, n) * step], 1);
		}
		for (int i = 0; i < n; i++) {
			// Writes the truncated average, then slides the window: it adds the pixel entering at
			// i + radius + 1 and drops the one leaving at i - radius.
			dst[start + i * step] = (int) (sum[0] / window) << 24 | (int) (sum[1] / window) << 16
					| (int) (sum[2] / window) << 8 | (int) (sum[3] / window);
			add(sum, src[start + clamp(i + radius + 1, n) * step], 1);
			add(sum, src[start + clamp(i - radius, n) * step], -1);
		}
	}

	private static int clamp(int i, int n) {
		return Math.max(0, Math.min(n - 1, i));
	}

	private static void add(long[] sum, int pixel, int sign) {
		// The unsigned shift keeps alpha non-negative; long sums leave room for large windows.
		sum[0] += sign * (pixel >>> 24);
		sum[1] += sign * (pixel >> 16 & 0xff);
		sum[2] += sign * (pixel >> 8 & 0xff);
		sum[3] += sign * (pixel & 0xff);
	}
}
