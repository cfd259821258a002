/*
 * Drives the example game end to end in one Robolectric test. A StandInServer with one account is
 * started, and the game activity is launched. The screen the SDK starts is taken from the
 * application's started-activity queue, then built, filled in and submitted. The server is stopped
 * in finally, so a failed step still frees its port.
 */
package com.weltatra.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.stub.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the example game under Robolectric (the phone's stand-in) against the stand-in server,
 * started here from stubs/. The player has an account from an earlier registration and types it
 * into the login screen the SDK opens.
 *
 * mvn test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// Integer.getInteger gives null when stub.port is unset; the key matches the one
		// ExampleGameActivity passes to init.
		StandInServer server = new StandInServer(Integer.getInteger("stub.port"), "0123456789abcdef");
		try {
			server.addAccount("player1", "", "secret1");
			// the phone is on Wi-Fi
			android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
			shadowOf(wifi).setBSSID("02:00:00:00:00:01");
			shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
					.setConnectionInfo(wifi);
			Robolectric.buildActivity(ExampleGameActivity.class).setup();
			// setup() has run onCreate, which calls init, but the SDK starts its screen only after
			// init's work completes, so the queue is polled for it.
			Intent next = waitForActivity();
			System.out.println("SDK opened " + next.getComponent().getShortClassName());

			// Robolectric only records started intents, so the login activity is built here from
			// that intent and gets its extras.
			Activity login = Robolectric.buildActivity(WeltatraGameLoginActivity.class, next).setup().get();
			type(login, "mAccountView_weltatra_act_login_menu", "player1");
			type(login, "weltatra_edt_input_password", "secret1");
			login.findViewById(ActivityHelper.getIdResId("mLoginView_weltatra_act_login_menu")).performClick();
			// Up to 100 rounds of about 50 ms let the login request finish and close the screen;
			// the idle after the loop delivers callbacks posted last.
			for (int i = 0; i < 100 && !login.isFinishing(); i++) {
				idle();
			}
			idle();
		} finally {
			server.stop();
		}
	}

	private static void type(Activity activity, String view, String text) {
		((EditText) activity.findViewById(ActivityHelper.getIdResId(view))).setText(text);
	}

	/**
	 * Polls up to 100 times, roughly five seconds of sleeps, before giving up with an exception.
	 */
	private static Intent waitForActivity() throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (null != next) {
				return next;
			}
		}
		throw new IllegalStateException("the SDK opened no screen");
	}

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}
}
