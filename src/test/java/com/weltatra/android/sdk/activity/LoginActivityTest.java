/*
 * Drives the login screen the way a player would. openLogin from ScreenTest asks
 * WeltatraGame.login for the screen and builds it. Tests then type and click views by resource
 * name and check toasts, tip texts, the next started intent and what AccountManager saved. Every
 * successful path ends in awaitLoggedIn, which reads the shared calls recorder and waits for the
 * screen to finish. Before a second login the recorder must not still hold code 35 from the first.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.weltatra.android.sdk.StandIn;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;
import com.weltatra.android.sdk.widget.WeltatraGameUserListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen that WeltatraGame.login opens, driven as a player would, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ScreenTest {

	/**
	 * calls.codes and calls.bundles are read as parallel lists, so the bundle at the index of the
	 * first code 35 is the one sent with it, and its TPYE value must be 17. Because indexOf finds
	 * the first match, a test that logs in more than once clears both lists between logins.
	 */
	private void awaitLoggedIn() throws Exception {
		StandIn.await(() -> calls.codes.contains(35));
		assertEquals(17, calls.bundles.get(calls.codes.indexOf(35)).getInt(WeltatraGame.TPYE));
		StandIn.await(() -> screen.isFinishing());
	}

	@Test
	public void passwordLoginChecksItsFieldsAndSavesTheAccount() throws Exception {
		server.addAccount("hero", "", "secret1");
		openLogin();
		// Submitting with both fields empty must not show any toast.
		click("mLoginView_weltatra_act_login_menu");
		assertNull(ShadowToast.getLatestToast());

		type("mAccountView_weltatra_act_login_menu", "hero");
		// A three-character password is refused on the device with the length hint shown as a
		// toast.
		type("weltatra_edt_input_password", "123");
		click("mLoginView_weltatra_act_login_menu");
		assertEquals(string("weltatra_hint_password_length"), ShadowToast.getTextOfLatestToast());

		// A wrong password reaches the server, whose error is toasted, and the player stays logged
		// out.
		type("weltatra_edt_input_password", "wrong99");
		click("mLoginView_weltatra_act_login_menu");
		StandIn.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(WeltatraGame.getInstance().isLogined());

		type("weltatra_edt_input_password", "secret1");
		click("mLoginView_weltatra_act_login_menu");
		awaitLoggedIn();
		// The account just used comes first in the sorted saved list.
		assertEquals("hero", AccountManager.getInstance().getSortedUsers().get(0).getLoginName());
	}

	@Test
	public void codeLoginAsksForTheCodeAndTheAgreement() throws Exception {
		server.addAccount("phoneuser", "13800000001", "secret1");
		openLogin();
		click("weltatra_txv_forget_password");
		Intent forget = next(WeltatraGameForgetPasswordActivity.class);
		// the forget screen's "log in by phone" link returns here
		shadowOf(screen).receiveResult(forget, 4, new Intent().putExtra("login", "login"));
		assertEquals(View.VISIBLE, view("weltatra_lin_login_with_verifycode").getVisibility());

		// A five-digit phone fails the format check locally, with the hint shown in the code tip
		// view.
		type("weltatra_edt_input_login_phone", "12345");
		click("weltatra_login_btn_get_verify_code");
		assertEquals(string("weltatra_hint_phone_num_format"), text("weltatra_txv_input_login_verifycode_tip"));

		// a code the server could not send is reported, and can be asked for again at once
		server.unreachablePhone("13800000009");
		type("weltatra_edt_input_login_phone", "13800000009");
		click("weltatra_login_btn_get_verify_code");
		StandIn.await(() -> "短信发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed send the get-code button must be enabled again.
		assertTrue(view("weltatra_login_btn_get_verify_code").isEnabled());

		type("weltatra_edt_input_login_phone", "13800000001");
		String code = requestCode("weltatra_login_btn_get_verify_code", "13800000001");
		type("weltatra_edt_input_login_verify_code", code);
		// A correct code without the agreement ticked is stopped with the agree-clause hint.
		click("weltatra_btn_login_with_verifycode");
		assertEquals(string("weltatra_hint_agree_clause"), text("weltatra_txv_input_login_verifycode_tip"));

		((CheckBox) view("mAgreeView_weltatra_act_login_menu")).setChecked(true);
		click("weltatra_btn_login_with_verifycode");
		awaitLoggedIn();
		// The logged-in user id must match the server account looked up by the phone number.
		assertEquals(server.account("13800000001").userId, WeltatraGame.getInstance().getUserInfo().getUserId());
	}

	@Test
	public void phoneRegistrationChecksThePhoneThenRegistersAndLogsIn() throws Exception {
		server.addAccount("taken", "13800000002", "secret1");
		openLogin();
		click("weltatra_txv_goto_register");
		click("weltatra_txv_register_with_phone");
		// Typing the phone alone triggers the in-use check. The tip changes without a click, so it
		// is awaited.
		type("weltatra_edt_input_register_phone", "13800000002");
		StandIn.await(() -> string("weltatra_btn_goto_register_usered_phone").equals(text("weltatra_txv_register_input_pwd_tip")));

		type("weltatra_edt_input_register_phone", "13800000003");
		StandIn.await(() -> string("weltatra_btn_goto_bind_useful_phone").equals(text("weltatra_txv_register_input_pwd_tip")));
		String code = requestCode("weltatra_register_btn_get_verify_code", "13800000003");
		type("weltatra_edt_input_register_verify_code", code);
		type("weltatra_edt_register_input_pwd", "secret1");
		((CheckBox) view("mAgreeView_weltatra_act_register_menu")).setChecked(true);
		click("weltatra_btn_register_and_login");
		awaitLoggedIn();
		assertEquals("13800000003", server.account("13800000003").mobile);
	}

	@Test
	public void guestRegistrationShowsTheNewAccountThenEntersOrBinds() throws Exception {
		openLogin();
		click("weltatra_txv_goto_register");
		click("weltatra_txv_register_quickly");
		type("weltatra_edt_register_input_guest_pwd", "secret1");
		click("weltatra_btn_register_and_login");
		// Quick registration without the agreement ticked is stopped with the agree-clause hint.
		assertEquals(string("weltatra_hint_agree_clause"), text("weltatra_txv_register_input_pwd_tip"));

		((CheckBox) view("mAgreeView_weltatra_act_register_menu")).setChecked(true);
		click("weltatra_btn_register_and_login");
		StandIn.await(() -> view("weltatra_lin_guest_register_result").getVisibility() == View.VISIBLE);
		// The new account's name is read back from the saved list, where it comes first.
		String account = AccountManager.getInstance().getSortedUsers().get(0).getLoginName();
		// Only the endings of the result fields are compared, so any text before the account or
		// password is allowed.
		assertTrue(text("weltatra_edt_input_register_guest_account").endsWith(account));
		assertTrue(text("weltatra_edt_register_guest_pwd").endsWith("secret1"));

		// The bind link starts the bind-phone screen and leaves the result panel up, so the
		// enter-game link can still be clicked.
		click("weltatra_goto_bind");
		next(WeltatraGameBindSafePhoneActivity.class);
		click("weltatra_goto_game");
		awaitLoggedIn();
	}

	@Test
	public void savedAccountsCanBePickedAndDeleted() throws Exception {
		server.addAccount("first", "", "secret1");
		server.addAccount("second", "", "secret1");
		// Each pass logs one account in and out, so both end up saved. The recorder is cleared
		// first; otherwise awaitLoggedIn would see the code 35 from the previous pass.
		for (String name : new String[] { "first", "second" }) {
			calls.codes.clear();
			calls.bundles.clear();
			openLogin();
			type("mAccountView_weltatra_act_login_menu", name);
			type("weltatra_edt_input_password", "secret1");
			click("mLoginView_weltatra_act_login_menu");
			awaitLoggedIn();
			WeltatraGame.getInstance().logout(RuntimeEnvironment.getApplication(), calls);
			StandIn.await(() -> !WeltatraGame.getInstance().isLogined());
		}
		// Clearing the last user still leaves both accounts in the saved list, as the row count of
		// 2 below shows.
		AccountManager.getInstance().clearLastUser();
		openLogin();
		click("mForegetPasswordView_weltatra_act_login_menu_test");
		assertEquals(View.VISIBLE, view("mScrollerView_weltatra_act_login_menu").getVisibility());
		WeltatraGameUserListView list = (WeltatraGameUserListView) view("mUserListView_weltatra_act_login_menu");
		assertEquals(2, list.getChildCount());
		// Row 1 holds first, so second, used more recently, is row 0. Picking row 1 must fill the
		// account field with first.
		list.getChildAt(1).performClick();
		StandIn.await(() -> "first".equals(text("mAccountView_weltatra_act_login_menu")));

		click("mForegetPasswordView_weltatra_act_login_menu_test");
		// Deleting row 0 asks for confirmation in a dialog. Confirming removes second from both
		// the list view and AccountManager.
		list.getChildAt(0).findViewById(ActivityHelper.getIdResId("mDeleteView_weltatra_view_listitem")).performClick();
		StandIn.await(() -> null != ShadowDialog.getLatestDialog() && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(ActivityHelper.getIdResId("weltatra_dialog_btn_sure")).performClick();
		StandIn.await(() -> list.getChildCount() == 1);
		assertEquals(1, AccountManager.getInstance().getSortedUsers().size());
		assertEquals("first", AccountManager.getInstance().getSortedUsers().get(0).getLoginName());
	}

	@Test
	public void linksOpenForgetPasswordAndTheAgreement() throws Exception {
		openLogin();
		click("weltatra_txv_forget_password");
		next(WeltatraGameForgetPasswordActivity.class);
		// The register and protocol links are reached from the same login screen, so no new screen
		// is built between the clicks.
		click("weltatra_txv_goto_register");
		click("mProtocolView_weltatra_act_register_menu");
		assertEquals(ApiConfig.Urls.agreementUrl,
				next(WeltatraGameShowWebViewActivity.class).getStringExtra("APPAAME_url"));
	}

	@Test
	public void clearButtonEmptiesItsField() throws Exception {
		openLogin();
		WeltatraGameClearEditText field = (WeltatraGameClearEditText) view("weltatra_edt_input_password");
		// Focus plus text must make the field show its right-hand compound drawable, index 2.
		field.requestFocus();
		field.setText("secret1");
		assertTrue(null != field.getCompoundDrawables()[2]);
		// The touch is one pixel left of the width minus the right padding, at y 5. A lone
		// ACTION_UP there must empty the field.
		float x = field.getWidth() - field.getPaddingRight() - 1;
		long now = SystemClock.uptimeMillis();
		field.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
		assertEquals("", field.getText().toString());
	}
}
