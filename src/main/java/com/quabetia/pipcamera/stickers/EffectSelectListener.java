/*
 * Callback through which a tapped tray item reports its id to the host.
 */
package com.quabetia.pipcamera.stickers;

/***
 * Callback interface used to report which tray item was selected,
 * identified by its id.
 */

public interface EffectSelectListener {

	public void onFrameSelected(int effectDrawableId);
}
