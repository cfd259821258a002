/*
 * Base for the screen tests. Before each test it starts the game with the shared calls recorder,
 * waits for callback code 39 and takes the StandInServer. Screens are not started by the system: a
 * test takes a queued intent with next and builds it with open. open replaces the screen and
 * controller that view, type, click and text all read. Views and strings are looked up by resource
 * name through ActivityHelper, so the helpers act on whichever screen open built last.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.StandIn;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.stub.StandInServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** An initialised game whose SDK screens a test drives as a player would, against the stand-in. */
public abstract class ScreenTest {

	/**
	 * Shared by setup and every step of a test, so earlier codes stay in it unless a test clears
	 * it.
	 */
	protected final StandIn.Calls calls = new StandIn.Calls();
	protected StandInServer server;
	protected Activity game;
	protected Activity screen;
	/**
	 * Kept so a test can pause and resume the screen open built last.
	 */
	protected ActivityController<? extends Activity> controller;

	@Before
	public void setUp() throws Exception {
		game = StandIn.initGame(calls);
		// Tests begin only after code 39 has reached the callback.
		StandIn.await(() -> calls.codes.contains(39));
		server = StandIn.server();
	}

	/** Builds the screen the intent names, as the system would start it. */
	protected Activity open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through creation to a resumed, visible state.
		controller = Robolectric.buildActivity(cls, intent).setup();
		screen = controller.get();
		return screen;
	}

	/** The next screen the SDK started, which must be of that class. */
	protected static Intent next(Class<?> cls) {
		// Takes the oldest started intent not yet taken, so calls must follow the order the
		// screens were started in. If none is left, the result is null and the test fails.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	protected View view(String name) {
		return screen.findViewById(ActivityHelper.getIdResId(name));
	}

	protected void type(String name, String text) {
		((EditText) view(name)).setText(text);
	}

	protected void click(String name) {
		view(name).performClick();
	}

	protected String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	protected static String string(String name) {
		return ActivityHelper.getString(ActivityHelper.getStringResId(name));
	}

	/** Asks for a code with that button and returns the one the stand-in sent to the phone. */
	protected String requestCode(String button, String phone) throws Exception {
		click(button);
		// Waits until the server holds a code for the phone, then returns the latest one.
		StandIn.await(() -> null != server.lastCode(phone));
		return server.lastCode(phone);
	}

	protected void openLogin() throws Exception {
		WeltatraGame.getInstance().login(RuntimeEnvironment.getApplication(), calls);
		open(next(WeltatraGameLoginActivity.class));
	}
}
