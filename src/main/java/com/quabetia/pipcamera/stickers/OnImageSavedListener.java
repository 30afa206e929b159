/*
 * Single-method callback a caller implements to learn that an image save finished.
 */
package com.quabetia.pipcamera.stickers;

/*
 * Callback interface invoked after an image has been saved.
 */
public interface OnImageSavedListener {

	public void onImageSaved();
}
