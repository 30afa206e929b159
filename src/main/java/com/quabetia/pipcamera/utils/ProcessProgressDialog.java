/*
 * Wraps a translucent dialog that appears as soon as the object is constructed. The caller must
 * keep the instance and call dismissDialog to remove it.
 */
package com.quabetia.pipcamera.utils;

import android.app.Activity;
import android.app.Dialog;

public class ProcessProgressDialog {

	private Dialog dialog;
	private Activity mContext;

	public ProcessProgressDialog(Activity context) {
		this.mContext = context;
		initDialog();
	}

	private void initDialog() {
		dialog = new Dialog(mContext, android.R.style.Theme_Translucent);
		dialog.setTitle("Loading...");
		dialog.show();
	}

	public void dismissDialog() {
		dialog.dismiss();
	}
}
