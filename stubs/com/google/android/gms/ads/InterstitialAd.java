// Stand-in for Google's ads SDK, which no registry here serves: no ad network is reached. A load with an ad
// unit id set answers onAdLoaded, one without answers onAdFailedToLoad, later on the main thread; show() of a
// loaded ad logs the ad unit id shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	private static final String TAG = "InterstitialAd";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(AdRequest request) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// An unset ad unit id fails here through the listener, whereas Google's SDK throws
				// IllegalStateException from loadAd when no id is set.
				loaded = adUnitId != null && !adUnitId.isEmpty();
				if (adListener == null) {
					return;
				}
				if (loaded) {
					adListener.onAdLoaded();
				} else {
					adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				}
			}
		});
	}

	public void show() {
		if (loaded) {
			Log.i(TAG, "Interstitial shown: " + adUnitId);
		}
	}
}
