/*
 * Drives WeltatraGameMenuService, its floating ball and its menus, under Robolectric. Setup allows
 * overlays, puts the game in front, initialises the SDK, waits for callback code 39 and then
 * builds the service from the intent init started. Tests act through WeltatraGame and find the
 * ball, menu and toast by walking the root views in WindowManagerGlobal, since those views are
 * windows, not parts of an activity. ActivityManager's task and process lists are set to move the
 * game to the front or back, and tearDown destroys the service after every test.
 */
package com.weltatra.android.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.weltatra.android.sdk.StandIn;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.activity.WeltatraGameAcountCenterActivity;
import com.weltatra.android.sdk.activity.WeltatraGameBindSafePhoneActivity;
import com.weltatra.android.sdk.activity.WeltatraGameGridMenuActivity;
import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;
import com.weltatra.android.sdk.activity.WeltatraGameShowWebViewActivity;
import com.weltatra.android.sdk.activity.WeltatraGameVoucherActivity;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.stub.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The floating menu service as WeltatraGame starts and drives it. */
@RunWith(RobolectricTestRunner.class)
public class MenuServiceTest {

	/**
	 * Recorder for the callbacks given at init; setUp waits on it.
	 */
	private final StandIn.Calls calls = new StandIn.Calls();
	private StandInServer server;
	private Activity game;
	/**
	 * Built by hand from the started intent, because Robolectric only records started services and
	 * does not run them.
	 */
	private ServiceController<WeltatraGameMenuService> controller;

	@Before
	public void setUp() throws Exception {
		// Both are set before init, so the service built next starts with overlay permission and
		// the game in front.
		ShadowSettings.setCanDrawOverlays(true);
		gameInFront(true);
		game = StandIn.initGame(calls);
		// The service intent is taken only after code 39 has arrived.
		StandIn.await(() -> calls.codes.contains(39));
		server = StandIn.server();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand(0, 1) runs onStartCommand with no flags and start id 1.
		controller = Robolectric.buildService(WeltatraGameMenuService.class, started).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** What a phone shows ActivityManager: the game's task and process in front, or another app's. */
	private static void gameInFront(boolean front) {
		// When the game is behind, the top task belongs to com.other.app and the process
		// importance is CACHED; the process name stays the game's, so a lookup by name still finds
		// it.
		String pkg = front ? RuntimeEnvironment.getApplication().getPackageName() : "com.other.app";
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(am).setTasks(Collections.singletonList(task));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = RuntimeEnvironment.getApplication().getPackageName();
		process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	/** The views the SDK has added to the window manager. */
	private static List<View> windows() {
		// Each root the window manager holds is a separate window, and the SDK's ball, menu and
		// toast are found among them.
		List<View> views = new ArrayList<View>();
		for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
			views.add(WindowManagerGlobal.getInstance().getRootView(name));
		}
		return views;
	}

	/**
	 * Returns the first view with this id in any window, or null when none has it, which is how
	 * tests tell that the ball is hidden.
	 */
	private static View window(String child) {
		for (View v : windows()) {
			View found = v.findViewById(ActivityHelper.getIdResId(child));
			if (null != found) {
				return found;
			}
		}
		return null;
	}

	private View ball() {
		return window("weltatra_imv_menu_float");
	}

	/**
	 * Consumes the next started activity intent and fails unless it targets cls.
	 */
	private static Intent next(Class<?> cls) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Waits because the ball's window is added asynchronously after showLogoButton.
	 */
	private void showBall() throws Exception {
		WeltatraGame.getInstance().showLogoButton(game);
		StandIn.await(() -> null != ball());
	}

	/**
	 * Sends a down and an up 50 ms apart at the view's centre in screen coordinates, giving a
	 * short tap. It first waits for a laid-out width, because before layout the view has zero size
	 * and the centre would fall on its corner.
	 */
	private void tap(View view) throws Exception {
		StandIn.await(() -> view.getWidth() > 0);
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// An always-true await gives work posted by the tap a chance to run before the test goes
		// on.
		StandIn.await(() -> true);
	}

	/**
	 * With RIGHTTOP the ball sits in the right half at y 0. Hiding removes its window, and an
	 * orientation change replaces it with a new view, which the identity check against before
	 * catches.
	 */
	@Test
	public void logoButtonShowsAtTheDockCornerHidesAndRebuilds() throws Exception {
		WeltatraGame.getInstance().setLogoButtonInitDuckPosition(WeltatraGame.DUCKPOSITION_RIGHTTOP);
		showBall();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) controller.get().menuView.getLayoutParams();
		assertTrue(params.x >= RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 2);
		assertEquals(0, params.y);

		WeltatraGame.getInstance().hiddenLogoButton(game);
		StandIn.await(() -> null == ball());

		WeltatraGame.getInstance().showLogoButton(game);
		StandIn.await(() -> null != ball());
		View before = ball();
		WeltatraGame.getInstance().notifyMenuScreenOrientationChange(game);
		StandIn.await(() -> null != ball() && ball() != before);
	}

	@Test
	public void withoutOverlayPermissionTheSettingIsAskedFor() throws Exception {
		// Without overlay permission the request goes to the settings screen, and no ball window
		// is added.
		ShadowSettings.setCanDrawOverlays(false);
		WeltatraGame.getInstance().showLogoButton(game);
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
		StandIn.await(() -> true);
		assertNull(ball());
	}

	@Test
	public void sdkScreensPauseTheBallAndClosingOneShowsItAgain() throws Exception {
		StandIn.loginAs(server.addAccount("menu1", "13700000001", "secret1"));
		showBall();
		tap(ball());
		window("weltatra_menu_txv_feedback").performClick();
		StandIn.await(() -> null == ball());
		Activity page = Robolectric.buildActivity(WeltatraGameShowWebViewActivity.class, next(WeltatraGameShowWebViewActivity.class)).setup().get();
		page.findViewById(ActivityHelper.getIdResId("mLeftView_weltatra_view_titlebar")).performClick();
		StandIn.await(() -> null != ball());
	}

	@Test
	public void tappingTheBallOpensTheMenuOrTheScreenForTheUser() throws Exception {
		showBall();
		tap(ball());
		next(WeltatraGameLoginActivity.class);

		StandIn.loginAs(server.addAccount("menu2", "13700000002", "secret1"));
		StandIn.await(() -> null != ball());
		tap(ball());
		StandIn.await(() -> window("weltatra_lin_menu_content").getVisibility() == View.VISIBLE);
		window("weltatra_menu_txv_pay").performClick();
		assertEquals("nnb_type", next(WeltatraGameVoucherActivity.class).getStringExtra("WELTATRA_TYPE"));
		window("weltatra_menu_txv_account").performClick();
		next(WeltatraGameAcountCenterActivity.class);
		window("weltatra_menu_txv_feedback").performClick();
		assertEquals(ApiConfig.Urls.feedbackUrl, next(WeltatraGameShowWebViewActivity.class).getStringExtra("APPAAME_url"));
	}

	@Test
	public void aGuestsTapOpensTheGridMenu() throws Exception {
		// An account added without a phone number is a guest here, and a guest's tap opens the
		// grid menu.
		StandIn.loginAs(server.addAccount("guest3", "", "secret1"));
		showBall();
		tap(ball());
		next(WeltatraGameGridMenuActivity.class);
	}

	/**
	 * Showing the ball sends a device report. The ball then follows the game: it goes when another
	 * app is on top and returns when the game is back. With an empty task list and the process
	 * still foreground it also goes, so a missing game task is enough to hide it.
	 */
	@Test
	public void foregroundWatchReportsTheDeviceAndFollowsTheGame() throws Exception {
		showBall();
		StandIn.await(() -> !server.records("/android/device").isEmpty());
		gameInFront(false);
		StandIn.await(() -> null == ball());
		gameInFront(true);
		StandIn.await(() -> null != ball());
		// newer phones list no task of the game's once it is behind
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		StandIn.await(() -> null == ball());
		gameInFront(true);
		StandIn.await(() -> null != ball());
	}

	@Test
	public void welcomeToastGreetsTheAccountAndTheGuestsTapOpensBinding() throws Exception {
		// Login shows a welcome toast window with the account name. After five seconds it goes,
		// and a guest who logs in next gets the guest greeting, whose tap opens phone binding.
		StandIn.loginAs(server.addAccount("welcome1", "13700000003", "secret1"));
		StandIn.await(() -> null != window("weltatra_view_toast_textview"));
		String text = ((TextView) window("weltatra_view_toast_textview")).getText().toString();
		assertTrue(text, text.contains("welcome1"));
		// requests after the greeting still name the game that init gave
		assertEquals(1001, AccountManager.getInstance().getAppId());

		// the greeting hides after a few seconds; a guest logging in next is greeted as a guest
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		StandIn.await(() -> null == window("weltatra_view_toast_textview"));
		WeltatraGame.getInstance().logout(game, calls);
		// Waiting for logout to finish keeps the guest login from overlapping it.
		StandIn.await(() -> !WeltatraGame.getInstance().isLogined());
		StandIn.loginAs(server.addAccount("guest4", "", "secret1"));
		StandIn.await(() -> null != window("weltatra_view_toast_textview"));
		TextView guestText = (TextView) window("weltatra_view_toast_textview");
		assertTrue(guestText.getText().toString().startsWith("您正在使用游客账号"));
		guestText.performClick();
		next(WeltatraGameBindSafePhoneActivity.class);
	}

	@Test
	public void gridMenuItemsAndMessageCallbacks() throws Exception {
		WeltatraGame.getInstance().showMenu(game);
		next(WeltatraGameLoginActivity.class);

		StandIn.loginAs(server.addAccount("grid1", "13700000004", "secret1"));
		StandIn.Calls messages = new StandIn.Calls();
		WeltatraGame.getInstance().setMessageCallBack(messages);
		WeltatraGame.getInstance().showMenu(game);
		Intent grid = next(WeltatraGameGridMenuActivity.class);
		Activity menu = Robolectric.buildActivity(WeltatraGameGridMenuActivity.class, grid).setup().get();
		// For a user with a phone the update-account button only shows a tip toast; in the guest
		// test below it opens binding instead.
		menu.findViewById(ActivityHelper.getIdResId("weltatra_menu_btn_goto_update_account")).performClick();
		assertEquals(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_menu_showtoast_tip")), ShadowToast.getTextOfLatestToast());
		menu.findViewById(ActivityHelper.getIdResId("weltatra_menu_btn_kefu")).performClick();
		assertEquals(ApiConfig.Urls.feedbackUrl, next(WeltatraGameShowWebViewActivity.class).getStringExtra("APPAAME_url"));

		menu = Robolectric.buildActivity(WeltatraGameGridMenuActivity.class, grid).setup().get();
		menu.findViewById(ActivityHelper.getIdResId("weltatra_menu_btn_account")).performClick();
		next(WeltatraGameAcountCenterActivity.class);
		menu = Robolectric.buildActivity(WeltatraGameGridMenuActivity.class, grid).setup().get();
		menu.findViewById(ActivityHelper.getIdResId("mCloseView_weltatra_view_menugrid")).performClick();
		StandIn.await(() -> messages.codes.contains(33));

		WeltatraGame.getInstance().removeMessageCallBack(messages);
		menu = Robolectric.buildActivity(WeltatraGameGridMenuActivity.class, grid).setup().get();
		menu.findViewById(ActivityHelper.getIdResId("mCloseView_weltatra_view_menugrid")).performClick();
		StandIn.await(() -> true);
		assertEquals(1, messages.codes.size());
	}

	@Test
	public void gridMenuSendsAGuestToBinding() throws Exception {
		StandIn.loginAs(server.addAccount("guest5", "", "secret1"));
		WeltatraGame.getInstance().showMenu(game);
		Activity menu = Robolectric.buildActivity(WeltatraGameGridMenuActivity.class, next(WeltatraGameGridMenuActivity.class)).setup().get();
		menu.findViewById(ActivityHelper.getIdResId("weltatra_menu_btn_goto_update_account")).performClick();
		next(WeltatraGameBindSafePhoneActivity.class);
	}

	@Test
	public void finishSavesTheCornerAndStops() throws Exception {
		WeltatraGame.getInstance().setLogoButtonInitDuckPosition(WeltatraGame.DUCKPOSITION_LEFTBOTTOM);
		StandIn.loginAs(server.addAccount("finisher", "13700000005", "secret1"));
		showBall();
		WeltatraGame.getInstance().finish(game);
		assertEquals(WeltatraGame.DUCKPOSITION_LEFTBOTTOM,
				RuntimeEnvironment.getApplication().getSharedPreferences("weltatra_pfrfile_user_config", 0).getInt("WELTATRA_KEY_LASTDUCHPOSITION", 0));
		assertEquals(WeltatraGameMenuService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertFalse(WeltatraGame.getInstance().isLogined());
	}
}
