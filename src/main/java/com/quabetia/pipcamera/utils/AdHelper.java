/*
 * Static helpers for showing a toast, checking connectivity and displaying an interstitial ad.
 * showInterstitialAd picks one of two ad unit ids at random, starts loading, and shows the ad from
 * the load callback. The ad therefore appears only once loading succeeds, and a failed load shows
 * nothing.
 */
package com.quabetia.pipcamera.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrito.pipcamera.R;

import java.util.Random;

/**
 * This class is used for implementing and displaying Admob Advertisements as
 * Interstitial ads.
 */

public class AdHelper {

	public static final boolean ENABLE_TEST_DEVICE = false;
	public static Dialog dialog;

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected; with no active network the result is false.
	 */
	public static boolean isOnline(Context cn) {
		ConnectivityManager cm = (ConnectivityManager) cn
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
	}

	public static void showInterstitialAd(final Activity context) {
		Random r = new Random();
		// to generate value between 1 and 2
		int randamAdId = r.nextInt((2 + 1) - 1) + 1;

		final InterstitialAd mInterstitial;
		// A value of 1 selects the first ad unit string and 2 selects the second, so each is
		// chosen about half the time.
		if (randamAdId == 1) {
			mInterstitial = new InterstitialAd(context);
			mInterstitial.setAdUnitId(context.getResources().getString(
					R.string.admob_id_inter));

		} else {
			mInterstitial = new InterstitialAd(context);
			mInterstitial.setAdUnitId(context.getResources().getString(
					R.string.admob_id_inter2));
		}
		AdRequest.Builder request = new AdRequest.Builder();

		mInterstitial.loadAd(request.build());

		mInterstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {

				// Showing happens here rather than right after loadAd because the ad is not ready
				// until this callback fires.
				mInterstitial.show();
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

		});

	}

}
