/*
 * Writes the bitmap with Utils.saveImage on a background thread, under a name built from the
 * current time. Back on the main thread, it calls the activity's onImageSaved and toasts the saved
 * path; a null file gives only the failure toast.
 */
package com.quabetia.pipcamera.stickers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quabetia.pipcamera.utils.Utils;

import java.io.File;

/**
 * Saves the finished picture as a PNG in PIP Photos off the main thread, then tells the activity
 * and the user, or only the user when it could not be written.
 */
public class FinalSave extends AsyncTask<Void, Void, File> {

	private final Activity mActivity;
	private final Bitmap mBitmap;

	public FinalSave(Activity activity, Bitmap bitmap) {
		mActivity = activity;
		mBitmap = bitmap;
	}

	@Override
	protected File doInBackground(Void... params) {
		return Utils.saveImage(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(),
				"PIP_" + System.currentTimeMillis());
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			Toast.makeText(mActivity, "Could not save the picture", Toast.LENGTH_LONG).show();
			return;
		}
		((OnImageSavedListener) mActivity).onImageSaved();
		Toast.makeText(mActivity, "Saved to " + file.getPath(), Toast.LENGTH_LONG).show();
	}
}
