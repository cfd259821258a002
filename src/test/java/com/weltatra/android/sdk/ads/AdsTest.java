/*
 * Exercises window and banner ads against the records StandInServer keeps per path. Setup adds ad
 * 7 and registers the message recorder; each test triggers an ad through WeltatraGame or
 * WeltatraGameBannerAdsView. It then checks the show request's fields, the ACTION_VIEW intent and
 * report request on a click, and the callback code on close. Failure cases cover an unknown ad id
 * and having no active network.
 */
package com.weltatra.android.sdk.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.weltatra.android.sdk.StandIn;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.ScreenTest;
import com.weltatra.android.sdk.activity.WeltatraGameWindowAdsActivity;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.stub.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Window and banner ads, served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends ScreenTest {

	@Before
	public void serveAnAd() throws Exception {
		// Only ad 7 is added, which is why the failure test asks for 404.
		server.addAd("7");
		WeltatraGame.getInstance().setMessageCallBack(calls);
	}

	/**
	 * Pops the next started activity intent; each call consumes one, so it returns null once
	 * nothing more was started.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Counts the click reports sent so far; tests compare against a count taken before the click
	 * because the report arrives asynchronously.
	 */
	private static int clicks() {
		return StandIn.server().records("/ads/report").size();
	}

	/**
	 * Returns the latest record for a path and throws if none was made yet.
	 */
	private static StandInServer.Record last(String path) {
		java.util.List<StandInServer.Record> records = StandIn.server().records(path);
		return records.get(records.size() - 1);
	}

	/**
	 * The activity is built from the intent that showWindowAds started, and its layout turns
	 * visible only once the ad has loaded, so the test waits for that before reading the show
	 * request.
	 */
	@Test
	public void windowAdShowsItsImageReportsClicksAndCloses() throws Exception {
		WeltatraGame.getInstance().showWindowAds("7", game);
		Activity ad = Robolectric.buildActivity(WeltatraGameWindowAdsActivity.class, nextStarted()).setup().get();
		View layout = ad.findViewById(ActivityHelper.getIdResId("weltatra_bgdialog_window_ads"));
		StandIn.await(() -> layout.getVisibility() == View.VISIBLE);
		assertEquals("7", last("/ads/show").fields.get("ad"));
		assertTrue(last("/ads/show").fields.get("data").startsWith("0"));
		ImageView image = ad.findViewById(ActivityHelper.getIdResId("weltatra_image__window_ads"));
		assertTrue(null != image.getDrawable());
		assertTrue(image.getLayoutParams().height > 0);

		int before = clicks();
		image.performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		StandIn.await(() -> clicks() == before + 1);
		assertEquals("7", last("/ads/report").fields.get("adcode"));

		ad.findViewById(ActivityHelper.getIdResId("weltatra_btn_close_window_ads")).performClick();
		StandIn.await(() -> calls.codes.contains(11));
		assertTrue(ad.isFinishing());
	}

	@Test
	public void windowAdThatFailsSaysSoAndCloses() throws Exception {
		WeltatraGame.getInstance().showWindowAds("404", game);
		Activity ad = Robolectric.buildActivity(WeltatraGameWindowAdsActivity.class, nextStarted()).setup().get();
		StandIn.await(() -> ad.isFinishing());
		assertEquals(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_requestads_error")),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void windowAdWithoutNetworkOpensNothing() throws Exception {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		WeltatraGame.getInstance().showWindowAds("7", game);
		assertNull(nextStarted());
		assertEquals(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_has_not_network")),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerLoadsItsImageReportsClicksAndHidesOnClose() throws Exception {
		// The banner request must carry the weltatra_height_bannerads dimension in pixels as its
		// height and a width other than 0.
		WeltatraGameBannerAdsView banner = new WeltatraGameBannerAdsView(game);
		banner.loadAds("7");
		StandIn.await(() -> banner.getChildCount() == 1);
		StandInServer.Record request = last("/ads/show");
		assertEquals("7", request.fields.get("ad"));
		assertEquals(String.valueOf(game.getResources().getDimensionPixelOffset(ActivityHelper.getDimenResId("weltatra_height_bannerads"))),
				request.fields.get("height"));
		assertFalse("0".equals(request.fields.get("width")));

		int before = clicks();
		banner.findViewById(ActivityHelper.getIdResId("weltatra_image_banner_ads")).performClick();
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		StandIn.await(() -> clicks() == before + 1);

		// Closing hides the banner view rather than removing it, and the callback then receives
		// code 12.
		banner.findViewById(ActivityHelper.getIdResId("weltatra_btn_close_banner_ads")).performClick();
		assertEquals(View.GONE, banner.getVisibility());
		StandIn.await(() -> calls.codes.contains(12));
	}
}
