/*
 * Activity that shows a web page of ads in a WebView, with a progress dialog while it loads. Web
 * links stay inside the WebView, while any other scheme is handed to an outside app and the
 * activity closes. A load error before the first page finishes also closes the activity, but
 * errors after that point are ignored. The dialog is hidden when a page finishes, on an error and
 * on pause.
 */
package com.quabetia.pipcamera.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrito.pipcamera.R;

/****
 * This Activity loads ads from an ad server page in a webview.
 */
public class MediaAds extends Activity {
	public static String URL_SERVER = "http://ads-server.example/AD/Ads/custom.html";

	private ProgressDialog progress;

	/**
	 * Set by onPageFinished; once true, later load errors no longer close the activity.
	 */
	private boolean initialLoadFinished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mediawebagent);

		WebView adWebView = findViewById(R.id.mediaWebVIew);

		adWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;

				if (url.startsWith("http") || url.startsWith("https")) {
					ret = false;
				} else {
					// Returning true tells the WebView not to load this URL itself.
					ret = true;

					// Non-web links are handed to another app
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
						// The activity also closes when starting the other app throws, for example
						// when no app handles the scheme.
						finish();
					}
				}

				return ret;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if (!initialLoadFinished) {
					view.setVisibility(View.INVISIBLE);
					hideProgress();
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					finish();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideProgress();
				initialLoadFinished = true;
			}

		});

		adWebView.getSettings().setJavaScriptEnabled(true);
		adWebView.loadUrl(URL_SERVER);
		showProgress();
	}

	private void showProgress() {
		if (progress == null) {
			progress = new ProgressDialog(this);
			progress.setMessage("Loading...");
		}
		progress.show();
	}

	private void hideProgress() {
		if (progress != null && progress.isShowing())
			progress.dismiss();
	}

	@Override
	public void onPause() {
		super.onPause();
		hideProgress();
	}

	public void onClose(View v) {
		finish();
	}
}
