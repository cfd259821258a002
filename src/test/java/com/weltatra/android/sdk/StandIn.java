/*
 * Shared setup for the SDK tests. server() lazily starts one StandInServer per JVM. freshProcess
 * resets the SDK's static singletons, flags, receivers and listeners by reflection and points
 * ActivityHelper at the current Robolectric application, so each test starts from a new process's
 * state. init builds a host activity and calls WeltatraGame.init with a Calls listener that
 * records every code and bundle. await pumps the main looper until a condition holds. Tests call
 * freshProcess, directly or through initGame, before init.
 */
package com.weltatra.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.weltatra.android.sdk.extra.WeltatraGameInfo;
import com.weltatra.android.sdk.listener.OnProcessListener;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.stub.StandInServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helpers: the stand-in server (one per test JVM, at the port the build gives) and a game host. */
public class StandIn {

	/**
	 * Given both to the server and, in init, as the game's app key, so the two agree.
	 */
	public static final String APP_KEY = "0123456789abcdef";
	private static StandInServer server;

	/**
	 * Synchronized so that concurrent callers share one server; an IOException while starting it
	 * is rethrown unchecked.
	 */
	public static synchronized StandInServer server() {
		if (null == server) {
			try {
				server = new StandInServer(Integer.getInteger("stub.port"), APP_KEY);
			} catch (java.io.IOException e) {
				throw new java.io.UncheckedIOException(e);
			}
		}
		return server;
	}

	/**
	 * Clears the SDK's static state, as a new app process would start with, and points the SDK at
	 * the new test application.
	 */
	public static void freshProcess() throws Exception {
		// Each pair is a class name and a static field that is set to null by reflection; a
		// renamed field makes getDeclaredField throw and fails every test that uses this.
		String[][] fields = { { "com.weltatra.android.sdk.WeltatraGame", "instance" },
				{ "com.weltatra.android.sdk.data.AccountManager", "instance" },
				{ "com.weltatra.android.sdk.util.PreferenceStore", "instance" },
				{ "com.weltatra.android.sdk.util.PreferenceStore", "currentName" },
				{ "com.weltatra.android.sdk.util.ActivityHelper", "progressDialog" },
				{ "com.weltatra.android.sdk.util.ActivityHelper", "cachedToast" },
				{ "com.weltatra.android.sdk.http.ProgressHandler", "progressDialog" } };
		for (String[] f : fields) {
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		for (String name : new String[] { "menuActive", "menuHidden", "serviceStarted", "menuShown" }) {
			Field field = com.weltatra.android.sdk.service.WeltatraGameMenuService.class.getDeclaredField(name);
			field.setAccessible(true);
			field.setBoolean(null, false);
		}
		com.weltatra.android.sdk.widget.WelcomeToast.shown = false;
		// The receiver map and listener list are cleared in place rather than replaced, so the SDK
		// keeps the same collection objects.
		Field receivers = WeltatraGame.class.getDeclaredField("receiverMap");
		receivers.setAccessible(true);
		((java.util.Map<?, ?>) receivers.get(null)).clear();
		Field listeners = WeltatraGame.class.getDeclaredField("messageListeners");
		listeners.setAccessible(true);
		((List<?>) listeners.get(null)).clear();
		// Runs after the reset so that ActivityHelper uses this test's application, since
		// Robolectric creates a new one for each test.
		ActivityHelper.init(RuntimeEnvironment.getApplication());
		// a phone with its storage mounted, on Wi-Fi
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
		shadowOf(wifi).setBSSID("02:00:00:00:00:01");
		shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE))
				.setConnectionInfo(wifi);
		// Resets the server's update and notice settings, because the server outlives each test
		// and would otherwise carry one test's settings into the next.
		server().setLatestVersion("", "2");
		server().setNotice("");
	}

	/** What the game's listener received. */
	public static class Calls implements OnProcessListener {
		public final List<Integer> codes = new ArrayList<Integer>();
		public final List<Bundle> bundles = new ArrayList<Bundle>();

		@Override
		public void finishProcess(int resultCode, Bundle data) {
			codes.add(resultCode);
			bundles.add(data);
		}

		/**
		 * Throws IndexOutOfBoundsException when nothing has been received yet.
		 */
		public Bundle last() {
			return bundles.get(bundles.size() - 1);
		}
	}

	/**
	 * Runs the main looper, with the clock moving as the real one does, until the condition holds:
	 * requests finish on their own threads.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Each round advances the main looper's clock by 20 ms, running posted and delayed tasks,
		// then checks the condition and sleeps 20 ms so background threads can progress. 500
		// rounds is about ten seconds of sleep before the test fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/**
	 * Logs the stand-in's account in through the quick login of WeltatraGame.login, as a game does
	 * with a saved account.
	 */
	public static void loginAs(StandInServer.Account account) throws Exception {
		// Saves a last user holding only result, userid and login_name, then logs in from the
		// application context with a listener that is not kept.
		com.weltatra.android.sdk.data.AccountManager.getInstance().saveLastUser(new com.weltatra.android.sdk.data.UserInfo(
				new org.json.JSONObject().put("result", 1).put("userid", account.userId).put("login_name", account.loginName)));
		WeltatraGame.getInstance().login(RuntimeEnvironment.getApplication(), new Calls());
		await(() -> WeltatraGame.getInstance().isLogined());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A game activity in a fresh process that has called init with the listener. */
	public static Activity initGame(Calls calls) throws Exception {
		freshProcess();
		return init(calls);
	}

	/** A game activity that has called init with the listener. */
	public static Activity init(Calls calls) {
		// A plain built Activity is the host and is returned, so tests can pass it to login,
		// logout and finish.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		WeltatraGameInfo info = new WeltatraGameInfo();
		info.setCtx(game);
		info.setAppId(1001);
		info.setAppKey(APP_KEY);
		WeltatraGame.getInstance().init(info, calls);
		return game;
	}
}
