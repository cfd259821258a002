/*
 * Exercises WeltatraGame's public calls against the shared StandInServer under Robolectric: init,
 * login, logout, role reporting and finish. Each test starts from freshProcess, through initGame
 * or initWithUpdate, and waits with StandIn.await, because results reach the listener from
 * background requests. Assertions read the recorded codes and bundles, the activities and services
 * the application was asked to start, and the requests the server recorded. The numeric codes are
 * compared directly, so changing a result code in the SDK means changing the numbers here.
 */
package com.weltatra.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;
import com.weltatra.android.sdk.activity.WeltatraGameNoticeActivity;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.extra.WeltatraGameUserInfo;
import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.stub.StandInServer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** The game's calls into WeltatraGame, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeltatraGameTest {

	/**
	 * JUnit makes a new test instance for each test, so recorded codes never carry over between
	 * tests.
	 */
	private final StandIn.Calls calls = new StandIn.Calls();

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/**
	 * init counts as finished once the listener has received code 39; the host activity is
	 * returned for later calls.
	 */
	private Activity initDone() throws Exception {
		Activity game = StandIn.initGame(calls);
		StandIn.await(() -> calls.codes.contains(39));
		return game;
	}

	/** A saved last account of the stand-in's, as an earlier session leaves it. */
	private static StandInServer.Account savedAccount() throws Exception {
		// The nanoTime suffix keeps login names unique, since the one server and its accounts last
		// for the whole JVM.
		StandInServer.Account a = StandIn.server().addAccount("saved" + System.nanoTime(), "", "secret1");
		// No token is saved, so a token found after login must have come from the server.
		AccountManager.getInstance().saveLastUser(new UserInfo(new JSONObject().put("result", 1)
				.put("userid", a.userId).put("login_name", a.loginName)));
		return a;
	}

	/**
	 * A separate Calls keeps login's codes away from the test's listener; code 35 marks success,
	 * and the user id is then checked.
	 */
	private void login(Activity game) throws Exception {
		StandInServer.Account a = savedAccount();
		StandIn.Calls loginCalls = new StandIn.Calls();
		WeltatraGame.getInstance().login(game, loginCalls);
		StandIn.await(() -> loginCalls.codes.contains(35));
		assertEquals(a.userId, WeltatraGame.getInstance().getUserInfo().getUserId());
	}

	@Test
	public void initStartsTheMenuServiceAndCompletes() throws Exception {
		initDone();
		assertEquals(WeltatraGameMenuService.class.getName(), app().getNextStartedService().getComponent().getClassName());
		// Only one code, the completion, reaches the listener.
		assertEquals(1, calls.codes.size());
	}

	@Test
	public void initWithoutNetworkReportsError() throws Exception {
		// Set before initGame, whose reset leaves connectivity alone, so init sees no active
		// network and reports code 3 with the no-network text.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		StandIn.initGame(calls);
		StandIn.await(() -> calls.codes.contains(3));
		assertEquals(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_has_not_network")),
				calls.last().getString(WeltatraGame.ERROR_MESSAGE));
	}

	@Test
	public void newerVersionShowsTheUpdateDialogOfItsType() throws Exception {
		// info ("0"): its button completes init
		StandIn.Calls info = initWithUpdate("0");
		clickWhenShown(AlertDialog.BUTTON_POSITIVE);
		StandIn.await(() -> info.codes.contains(39));

		// forced ("1"): confirm opens the download and completes init, cancel completes init
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE }) {
			StandIn.Calls forced = initWithUpdate("1");
			clickWhenShown(button);
			StandIn.await(() -> forced.codes.contains(39));
			// A VIEW intent is started only when the confirm button is clicked; cancel starts
			// none.
			Intent download = app().getNextStartedActivity();
			assertEquals(button == AlertDialog.BUTTON_POSITIVE, null != download && Intent.ACTION_VIEW.equals(download.getAction()));
		}

		// optional ("2"): its button opens the download
		StandIn.Calls optional = initWithUpdate("2");
		clickWhenShown(AlertDialog.BUTTON_POSITIVE);
		StandIn.await(() -> optional.codes.contains(7));
		// The intent's data ends with the file for version 99.0, the version the server announces.
		assertTrue(app().getNextStartedActivity().getData().toString().endsWith("game-99.0.apk"));
	}

	/**
	 * Each call starts from a new process state and sets the version before init, so the update
	 * check sees 99.0 with the given type.
	 */
	private static StandIn.Calls initWithUpdate(String type) throws Exception {
		StandIn.freshProcess();
		StandIn.server().setLatestVersion("99.0", type);
		StandIn.Calls calls = new StandIn.Calls();
		StandIn.init(calls);
		return calls;
	}

	/**
	 * Waits until a dialog is showing and clicks the button, then resets the shadow so the next
	 * wait cannot find this old dialog.
	 */
	private static void clickWhenShown(int button) throws Exception {
		StandIn.await(() -> null != ShadowAlertDialog.getLatestAlertDialog() && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		ShadowAlertDialog.reset();
	}

	@Test
	public void noticeOpensItsScreenWhoseCloseCompletesInit() throws Exception {
		StandIn.freshProcess();
		StandIn.server().setNotice("停服维护");
		StandIn.Calls first = new StandIn.Calls();
		StandIn.init(first);
		StandIn.await(() -> {
			// peek leaves the intent queued, so getNextStartedActivity can still take it below.
			Intent next = app().peekNextStartedActivity();
			return null != next && WeltatraGameNoticeActivity.class.getName().equals(next.getComponent().getClassName());
		});
		Activity notice = Robolectric.buildActivity(WeltatraGameNoticeActivity.class, app().getNextStartedActivity()).setup().get();
		// Init has not completed while the notice is open.
		assertTrue(first.codes.isEmpty());
		// a link that no app on the phone opens leaves the notice open
		app().checkActivities(true);
		WebView web = notice.findViewById(ActivityHelper.getIdResId("weltatra_web_container"));
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "nohandler:notice"));
		notice.findViewById(ActivityHelper.getIdResId("mCloseView_weltatra_view_notice")).performClick();
		StandIn.await(() -> first.codes.contains(39));
		assertTrue(notice.isFinishing());
	}

	@Test
	public void quickLoginLogsTheSavedAccountInWithoutAScreen() throws Exception {
		Activity game = initDone();
		assertFalse(WeltatraGame.getInstance().isLogined());
		assertNull(WeltatraGame.getInstance().getUserInfo());
		StandInServer.Account a = savedAccount();

		WeltatraGame.getInstance().login(game, calls);
		StandIn.await(() -> calls.codes.contains(35));
		// Value 17 under TPYE marks the quick path; the empty activity queue shows that no screen
		// was opened.
		assertEquals(17, calls.last().getInt(WeltatraGame.TPYE));
		assertTrue(WeltatraGame.getInstance().isLogined());
		WeltatraGameUserInfo user = WeltatraGame.getInstance().getUserInfo();
		assertEquals(a.userId, user.getUserId());
		assertEquals(a.token, user.getUserToken());
		assertNull(app().peekNextStartedActivity());
	}

	@Test
	public void loginOpensTheScreenWithoutASavedAccountOrWhenTheServerRefusesIt() throws Exception {
		Activity game = initDone();
		WeltatraGame.getInstance().login(game, calls);
		// With no saved user, the login screen is started at once, so no await is needed.
		assertEquals(WeltatraGameLoginActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());

		// The user id 404 was created by no addAccount call; login falls back to the screen and
		// the saved user is cleared.
		AccountManager.getInstance().saveLastUser(new UserInfo(new JSONObject().put("result", 1).put("userid", "404")));
		WeltatraGame.getInstance().login(game, calls);
		StandIn.await(() -> null != app().peekNextStartedActivity());
		assertEquals(WeltatraGameLoginActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
		assertFalse(WeltatraGame.getInstance().isLogined());
		assertNull(AccountManager.getInstance().loadLastUser());
	}

	@Test
	public void logoutAfterLoginTellsTheServerAndWithoutLoginSaysNotLoggedIn() throws Exception {
		Activity game = initDone();
		// Logout without a login gives code 38; after a login it gives 6, and the server records a
		// logout request.
		WeltatraGame.getInstance().logout(game, calls);
		StandIn.await(() -> calls.codes.contains(38));

		login(game);
		// The count is taken first, because the shared server keeps records from earlier tests.
		int before = StandIn.server().records("/android/logout").size();
		WeltatraGame.getInstance().logout(game, calls);
		StandIn.await(() -> calls.codes.contains(6));
		assertFalse(WeltatraGame.getInstance().isLogined());
		// The request can arrive after the listener's code, so it is awaited separately.
		StandIn.await(() -> StandIn.server().records("/android/logout").size() > before);
	}

	@Test
	public void roleReportCarriesThePlayerAndServerTheGameGave() throws Exception {
		Activity game = initDone();
		login(game);
		int before = StandIn.server().records("/android/role").size();
		WeltatraGame.getInstance().setPlayerInfo("r7", "勇者", 12);
		// A condition that is already true makes await run the looper only once, giving any role
		// request a chance to be sent.
		StandIn.await(() -> true);
		// Player info alone sends nothing; the role request goes out only once server info is also
		// set, and it carries both and the user id.
		assertEquals(before, StandIn.server().records("/android/role").size());
		WeltatraGame.getInstance().setServerInfo("s3", "三区");
		StandIn.await(() -> StandIn.server().records("/android/role").size() == before + 1);
		Map<String, String> role = StandIn.server().records("/android/role").get(before).fields;
		assertEquals("r7", role.get("role_id"));
		assertEquals("勇者", role.get("role_name"));
		assertEquals("12", role.get("role_level"));
		assertEquals("s3", role.get("area_server_id"));
		assertEquals("三区", role.get("area_server_name"));
		assertEquals(WeltatraGame.getInstance().getUserInfo().getUserId(), role.get("user_id"));

		// The combined setter sends one request on its own.
		WeltatraGame.getInstance().setPlayerAndServerInfo("r8", "法师", 3, "s4", "四区");
		StandIn.await(() -> StandIn.server().records("/android/role").size() == before + 2);
		assertEquals("法师", StandIn.server().records("/android/role").get(before + 1).fields.get("role_name"));
	}

	@Test
	public void finishStopsTheMenuServiceAndClearsTheSession() throws Exception {
		Activity game = initDone();
		login(game);
		WeltatraGame.getInstance().finish(game);
		// The stop is recorded without waiting, and the session ends at the same time.
		assertEquals(WeltatraGameMenuService.class.getName(), app().getNextStoppedService().getComponent().getClassName());
		assertFalse(WeltatraGame.getInstance().isLogined());
	}
}
