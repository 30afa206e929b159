/*
 * Fills a tray layout with one square ImageView per drawable id and wires each tap back to an
 * EffectSelectListener. Old views are cleared first, so repeated calls replace the tray contents
 * instead of appending to them.
 */
package com.quabetia.pipcamera.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalrito.pipcamera.R;
import com.quabetia.pipcamera.stickers.EffectSelectListener;

public class LoadImageINTray {

	public static void loadINTray(final Context context,LinearLayout linearLayout, final EffectSelectListener listener, int[] effectList) {
		// Converts the dimension resource to pixels; every tray item uses it for both width and
		// height.
		int trayItemSize = (int) context.getResources().getDimension(R.dimen.texture_view_size);
		if (linearLayout != null)
			linearLayout.removeAllViewsInLayout();
		for (int i = 0; i < effectList.length; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(trayItemSize, trayItemSize);
			final ImageView imageView = new ImageView(context);
			layoutParams.setMargins(20, 5,30, 5);
			imageView.setLayoutParams(layoutParams);
			imageView.setImageResource(effectList[i]);
			// Reusing the drawable id as the view id lets the click handler report exactly the
			// drawable that was tapped without keeping an index.
			imageView.setId(effectList[i]);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onFrameSelected(imageView.getId());
				}
			});
			linearLayout.addView(imageView);
		}
	}
}
