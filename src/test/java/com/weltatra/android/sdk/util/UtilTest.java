package com.weltatra.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.weltatra.android.sdk.StandIn;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The helpers that the screens show their progress, notices and pictures through. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void theProgressDialogShowsOnTheScreenThatAsksForIt() throws Exception {
		StandIn.freshProcess();
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityHelper.showProgressDialog(first, "wait");
		ActivityHelper.showProgressDialog(second, "wait");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		assertSame(second, ((ContextWrapper) shown.getContext()).getBaseContext());
	}

	@Test
	public void aNotificationWithoutALayoutCarriesItsTextsAndIntent() {
		Context app = RuntimeEnvironment.getApplication();
		PendingIntent tap = PendingIntent.getActivity(app, 0, new Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE);
		ActivityHelper.showNotification(app, 7, android.R.drawable.stat_notify_more, "title", "content", "mini", null, tap);
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
		assertEquals("title", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("content", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertSame(tap, shown.contentIntent);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMissingPictureDecodesToNull() {
		assertNull(GeneralUtil.decodeSampledBitmap(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.png").getPath()));
	}
}
