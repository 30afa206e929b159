/*
 * Two arrays of drawable ids listed in the same frame order and of equal length. Entry i of
 * FRAME_IC_ARRAY is the thumbnail for entry i of BACKGROUND_COLLAGE, so adding or reordering a
 * frame means editing both.
 */
package com.quabetia.pipcamera.stickers;

import com.zalrito.pipcamera.R;

public class PIPConstants {

	// Tray thumbnails, one per frame
	public static final int[] FRAME_IC_ARRAY = { R.drawable.frame_1_thumb, R.drawable.frame_3_thumble,
			R.drawable.frame_4_thumble, R.drawable.frame_5_thumble, R.drawable.frame_6_thumble,
			R.drawable.frame_7_thumble, R.drawable.frame_14_thumble, R.drawable.frame_15_thumble,
			R.drawable.frame_16_thumble };

	// Frames by background index, in the order of PIPUtilityFrames.PATH_POINTS
	public static final int[] BACKGROUND_COLLAGE = { R.drawable.frame_1, R.drawable.frame_3, R.drawable.frame_4,
			R.drawable.frame_5, R.drawable.frame_6, R.drawable.frame_7, R.drawable.frame_14, R.drawable.frame_15,
			R.drawable.frame_16 };
}
