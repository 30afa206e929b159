/*
 * Exercises the MediaAds page and the AdHelper utilities inside a Robolectric activity, with the
 * ads SDK classes from the stubs. Each test builds MediaAds with setup, which runs it through
 * create, start and resume, then reads the WebView, the progress dialog and started intents
 * through Robolectric shadows. The WebViewClient is taken from the shadow and its callbacks are
 * called directly rather than through a real page load.
 */
package com.quabetia.pipcamera.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrito.pipcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
    }

    @Test
    public void adPageLoadsTheServerAndHandsOnOtherLinks() {
        MediaAds page = Robolectric.buildActivity(MediaAds.class).setup().get();
        WebView web = page.findViewById(R.id.mediaWebVIew);
        assertEquals(MediaAds.URL_SERVER, shadowOf(web).getLastLoadedUrl());
        // The latest dialog is the page's loading dialog, still showing because no page load has
        // finished.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals("Loading...", shadowOf(progress).getMessage());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A web link returns false, so the WebView loads it itself and the page stays open.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://ads-server.example/next.html"));
        assertFalse(page.isFinishing());
        // A market link returns true: the page hands it to an ACTION_VIEW intent and finishes.
        assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=some.app"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=some.app", started.getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void closeOrAFailedFirstLoadClosesTheAdPage() {
        MediaAds page = Robolectric.buildActivity(MediaAds.class).setup().get();
        // The content frame's first child is the inflated layout root, and that root's first child
        // is the close control clicked here.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertTrue(page.isFinishing());

        MediaAds failing = Robolectric.buildActivity(MediaAds.class).setup().get();
        WebView web = failing.findViewById(R.id.mediaWebVIew);
        // An error for URL_SERVER itself, the first page loaded, dismisses the loading dialog and
        // finishes the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", MediaAds.URL_SERVER);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(failing.isFinishing());
    }

    @Test
    public void adHelperShowsAnInterstitialChecksTheNetworkAndToasts() {
        MediaAds activity = Robolectric.buildActivity(MediaAds.class).setup().get();
        AdHelper.showInterstitialAd(activity);
        // The stub answers loadAd on the main looper, so idling it runs the load, after which the
        // ad can be shown and logged.
        shadowOf(Looper.getMainLooper()).idle();
        String shown = ShadowLog.getLogsForTag("InterstitialAd").get(0).msg;
        // Either of the two ad unit ids is accepted, as the helper may use one or the other.
        assertTrue(shown, Arrays.asList("Interstitial shown: " + activity.getString(R.string.admob_id_inter),
                "Interstitial shown: " + activity.getString(R.string.admob_id_inter2)).contains(shown));

        assertTrue(AdHelper.isOnline(activity));
        // With no active network the helper reports offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AdHelper.isOnline(activity));

        AdHelper.showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }
}
