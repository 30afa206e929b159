/*
 * Holds a layer index and a thumbnail bitmap with no checks; the thumbnail is kept by reference as
 * passed in.
 */
package com.quabetia.pipcamera.stickers;

import android.graphics.Bitmap;

/**
 * A layer of PIPView: the index of its picture and a thumbnail of it.
 */
public class Layer {

	private int position;
	private Bitmap thumb;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setThumb(Bitmap thumb) {
		this.thumb = thumb;
	}
}
