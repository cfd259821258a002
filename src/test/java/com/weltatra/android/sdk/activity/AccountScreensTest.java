/*
 * Drives the account screens through their views under Robolectric. Each test logs in or adds a
 * StandInServer account, then opens a screen from an intent. It types and clicks views found by
 * resource name, then checks the next started intent, the texts shown, the saved user and the
 * requests the server recorded. ScreenTest.setUp runs first, and the @Before here then installs
 * the shared calls recorder as the game's message callback, so game codes reach calls.codes.
 * Replies that arrive later are waited for with StandIn.await, while the timed code-request
 * countdown is run forward on the main looper's clock.
 */
package com.weltatra.android.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.StandIn;
import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.util.ActivityHelper;

import com.weltatra.stub.StandInServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account centre, change password, bind phone, password recovery and guest upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ScreenTest {

	@Before
	public void listenForMessages() throws Exception {
		// the game listens for logout and other messages
		WeltatraGame.getInstance().setMessageCallBack(calls);
	}

	/**
	 * Sets APPAAME_flag to flag_menu, the same value the account centre is opened with. The intent
	 * goes straight to open and is never started, so next cannot see it.
	 */
	private Intent screen(Class<? extends Activity> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("APPAAME_flag", "flag_menu");
	}

	@Test
	public void accountCentreShowsTheAccountAndOpensItsPages() throws Exception {
		// The account has a bound phone, so the centre has both a nickname and a phone number to
		// show.
		StandIn.loginAs(server.addAccount("centre", "13900000001", "secret1"));
		SdkNavigator.openAccountCenter(RuntimeEnvironment.getApplication(), "flag_menu", null);
		// openAccountCenter only queues an intent; open builds it into the live screen that the
		// view helpers read.
		open(next(WeltatraGameAcountCenterActivity.class));
		// The nickname is filled in asynchronously, so the test waits for it and only checks that
		// it contains the account name.
		StandIn.await(() -> text("weltatra_txv_nickname").contains("centre"));
		// The mobile is shown with its first three and last four digits kept, so 13900000001
		// becomes 139****0001.
		assertEquals("139****0001", text("weltatra_txv_safe_phone_bind"));

		// Each click starts a screen while the centre stays current, so each next call takes
		// exactly the intent that click queued, in order.
		click("weltatra_rel_change_password");
		next(WeltatraGameChangePasswordActivity.class);
		click("weltatra_rel_safe_phone");
		next(WeltatraGameBindSafePhoneActivity.class);
		click("weltatra_rel_payrecord");
		assertEquals(ApiConfig.Urls.payListUrl, next(WeltatraGameShowWebViewActivity.class).getStringExtra("APPAAME_url"));
		click("weltatra_rel_niu_coin");
		assertEquals(ApiConfig.Urls.nnbRechargeListUrl, next(WeltatraGameShowWebViewActivity.class).getStringExtra("APPAAME_url"));
		click("weltatra_btn_niu_coin_to_voucher");
		assertEquals("nnb_type", next(WeltatraGameVoucherActivity.class).getStringExtra("WELTATRA_TYPE"));
		click("weltatra_rel_about_us");
		// About us opens a dialog rather than a screen, so it is read through the latest dialog.
		TextView version = ShadowDialog.getLatestDialog().findViewById(ActivityHelper.getIdResId("weltatra_dialog_about_us_txv_ver"));
		assertEquals("v.2.0.0.2", version.getText().toString());

		// Logging out must send code 6 to the game's callback, clear the login state and finish
		// the centre.
		click("weltatra_do_logout");
		StandIn.await(() -> calls.codes.contains(6));
		assertFalse(WeltatraGame.getInstance().isLogined());
		StandIn.await(() -> screen.isFinishing());
	}

	@Test
	public void accountCentreOffersBindingWithoutAPhone() throws Exception {
		// With an empty mobile the phone row shows the weltatra_account_ensure_update string
		// instead of a masked number.
		StandIn.loginAs(server.addAccount("nophone", "", "secret1"));
		SdkNavigator.openAccountCenter(RuntimeEnvironment.getApplication(), "flag_menu", null);
		open(next(WeltatraGameAcountCenterActivity.class));
		StandIn.await(() -> string("weltatra_account_ensure_update").equals(text("weltatra_txv_safe_phone_bind")));
	}

	@Test
	public void changePasswordChecksItsRulesThenLogsOut() throws Exception {
		StandIn.loginAs(server.addAccount("changer", "", "secret1"));
		open(screen(WeltatraGameChangePasswordActivity.class));
		// Each row holds the old password, the new password, the confirmation and the hint key
		// expected in the tip view. Each row breaks one rule: a three-character old password, a
		// new password with Chinese characters, or a confirmation that differs.
		String[][] rules = { { "123", "newpass1", "newpass1", "weltatra_hint_password_length" },
				{ "secret1", "新密码abc", "新密码abc", "weltatra_hint_password_unchinese" },
				{ "secret1", "newpass1", "newpass2", "weltatra_hint_password_new_no_equals_affirm" } };
		for (String[] rule : rules) {
			type("mNewPasswordView_weltatra_act_old_password", rule[0]);
			type("mNewPasswordView_weltatra_act_reset_password", rule[1]);
			type("mNewPasswordView_weltatra_act_sure_reset_password", rule[2]);
			click("mSubmitView_weltatra_act_reset_password");
			// The tip is compared right after the click with no waiting, so these rules are
			// expected to be checked before anything asynchronous happens.
			assertEquals(string(rule[3]), text("weltatra_textview_retrivepassword_phone"));
		}
		// Only the old password and the confirmation are retyped. The new-password field still
		// holds newpass1 from the last row, so every local rule passes and the wrong old password
		// is left for the server to reject.
		type("mNewPasswordView_weltatra_act_old_password", "wrong11");
		type("mNewPasswordView_weltatra_act_sure_reset_password", "newpass1");
		click("mSubmitView_weltatra_act_reset_password");
		StandIn.await(() -> "原密码错误".equals(text("weltatra_textview_retrivepassword_phone")));

		// With the right old password the change succeeds: the screen finishes, the player is
		// logged out and the success string is toasted.
		type("mNewPasswordView_weltatra_act_old_password", "secret1");
		click("mSubmitView_weltatra_act_reset_password");
		StandIn.await(() -> screen.isFinishing());
		assertFalse(WeltatraGame.getInstance().isLogined());
		assertEquals(string("weltatra_hint_password_change_success"), ShadowToast.getTextOfLatestToast());
		// the password hashes travel in the body, not in the address
		for (StandInServer.Record request : server.records("/user/editpwd")) {
			// Every call recorded for /user/editpwd is checked, not just the last one.
			assertFalse(request.fields.containsKey("oldpassword") || request.fields.containsKey("newpassword"));
		}
	}

	@Test
	public void bindSafePhoneBindsAndSavesTheMobile() throws Exception {
		// The owner account holds 13900000009 so the binder can try a number that is already in
		// use.
		server.addAccount("owner", "13900000009", "secret1");
		StandIn.loginAs(server.addAccount("binder", "", "secret1"));
		open(screen(WeltatraGameBindSafePhoneActivity.class));
		type("mAccountView_weltatra_act_bind_safe_phone", "13900000009");
		// A number in use makes confirm unclickable once the check answers. The code request
		// button must be unclickable as well.
		StandIn.await(() -> !view("mCommitView_weltatra_act_bind_safe_phone_confirm").isClickable());
		assertFalse(view("mMessageBtn_weltatra_act_bind_safe_phone_request").isClickable());

		// A free number makes confirm clickable again after the check returns.
		type("mAccountView_weltatra_act_bind_safe_phone", "13900000002");
		StandIn.await(() -> view("mCommitView_weltatra_act_bind_safe_phone_confirm").isClickable());
		String code = requestCode("mMessageBtn_weltatra_act_bind_safe_phone_request", "13900000002");
		// leaving to read the SMS does not stop the countdown from ending
		controller.pause().resume();
		// Running 121 seconds of looper time after the pause and resume must let the countdown
		// end, so the request button is clickable again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertTrue(view("mMessageBtn_weltatra_act_bind_safe_phone_request").isClickable());
		type("mPasswordView_weltatra_act_bind_safe_phone_password", "secret1");
		type("mMessageView_weltatra_act_bind_safe_phone_textmessage", code);
		click("mCommitView_weltatra_act_bind_safe_phone_confirm");
		StandIn.await(() -> screen.isFinishing());
		// The bound mobile is written into the saved user, whose login type becomes "1", and into
		// the server's record of the account.
		UserInfo saved = AccountManager.getInstance().loadLastUser();
		assertEquals("13900000002", saved.getMobile());
		assertEquals("1", saved.getLoginType());
		assertEquals("13900000002", server.account("binder").mobile);
		StandIn.await(() -> calls.codes.contains(35));
	}

	@Test
	public void forgetLeadsToRetrieveOrToCustomerService() throws Exception {
		server.addAccount("withphone", "13900000003", "secret1");
		server.addAccount("without", "", "secret1");
		open(screen(WeltatraGameForgetPasswordActivity.class));
		// A name with no phone shows the unbound-account panel, whose button opens
		// accountRetrieveUrl in the web view.
		type("weltatra_forget_act_edt_input_phone_or_name", "without");
		click("weltatra_forget_act_btn_do_next_step");
		StandIn.await(() -> view("weltatra_forget_act_lin_nubind_account").getVisibility() == View.VISIBLE);
		click("weltatra_forget_act_btn_to_kefu");
		assertEquals(ApiConfig.Urls.accountRetrieveUrl, next(WeltatraGameShowWebViewActivity.class).getStringExtra("APPAAME_url"));

		// The first forget screen was left on the unbound panel, so a new one is built. A name
		// with a phone finishes it and starts the retrieve screen.
		open(screen(WeltatraGameForgetPasswordActivity.class));
		type("weltatra_forget_act_edt_input_phone_or_name", "withphone");
		click("weltatra_forget_act_btn_do_next_step");
		StandIn.await(() -> screen.isFinishing());
		next(WeltatraGameRetrievePasswordActivity.class);
	}

	@Test
	public void retrieveThenResetGivesANewPasswordThatLogsIn() throws Exception {
		server.addAccount("forgetful", "13900000004", "oldpass1");
		open(screen(WeltatraGameRetrievePasswordActivity.class));
		type("mAccountView_weltatra_act_retrieve_password_phone", "13900000004");
		String code = requestCode("mMessageBtn_weltatra_act_retrieve_textmessage", "13900000004");
		// Types a code that cannot be the sent one: if the sent code is 000000 it types 111111,
		// otherwise 000000. The server must then answer with its wrong-code text.
		type("mMessageView_weltatra_act_retrieve_textmessage", "000000".equals(code) ? "111111" : "000000");
		click("mSubmitView_weltatra_act_retrieve_password");
		StandIn.await(() -> "验证码错误".equals(text("weltatra_act_txv_retrieve_pwd_tip")));
		type("mMessageView_weltatra_act_retrieve_textmessage", code);
		click("mSubmitView_weltatra_act_retrieve_password");
		StandIn.await(() -> screen.isFinishing());
		// The reset screen is given the mobile whose code was just checked.
		Intent reset = next(WeltatraGameResetPasswordActivity.class);
		assertEquals("13900000004", reset.getStringExtra("mobile"));

		// Reset applies the same confirmation rule as change password: newpass1 against newpass2
		// shows the mismatch hint at once.
		open(reset);
		type("mNewPasswordView_weltatra_act_reset_password", "newpass1");
		type("mNewPasswordView_weltatra_act_sure_reset_password", "newpass2");
		click("mSubmitView_weltatra_act_reset_password");
		assertEquals(string("weltatra_hint_password_new_no_equals_affirm"), text("weltatra_textview_retrivepassword_phone"));
		type("mNewPasswordView_weltatra_act_sure_reset_password", "newpass1");
		click("mSubmitView_weltatra_act_reset_password");
		StandIn.await(() -> screen.isFinishing());

		// Logging in with newpass1 through the login screen shows the reset reached the server.
		openLogin();
		type("mAccountView_weltatra_act_login_menu", "forgetful");
		type("weltatra_edt_input_password", "newpass1");
		click("mLoginView_weltatra_act_login_menu");
		StandIn.await(() -> calls.codes.contains(35));
	}

	@Test
	public void guestUpgradeBindsAPhoneAndMovesToTheAccountCentre() throws Exception {
		StandIn.loginAs(server.addAccount("guest1", "", "secret1"));
		// Counts the /phone/code requests already recorded, so the slice below covers only the
		// three made here.
		int before = server.records("/phone/code").size();
		open(screen(WeltatraGameUpdateGuestActivity.class));
		type("mAccountView_weltatra_act_bind_safe_phone", "13900000005");
		// A code request makes its button unclickable while its countdown runs; idle runs the work
		// posted to the main looper.
		click("mMessageBtn_weltatra_act_bind_safe_phone_request");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view("mMessageBtn_weltatra_act_bind_safe_phone_request").isClickable());
		// A voice-code request makes the request button clickable again and disables the voice
		// link. A second SMS request flips both back.
		click("weltatra_txv_get_yuyin_verify_code");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view("mMessageBtn_weltatra_act_bind_safe_phone_request").isClickable());
		assertFalse(view("weltatra_txv_get_yuyin_verify_code").isEnabled());
		click("mMessageBtn_weltatra_act_bind_safe_phone_request");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view("weltatra_txv_get_yuyin_verify_code").isEnabled());

		// Three codes in all are sent to the number.
		StandIn.await(() -> server.codesSent("13900000005") == 3);
		List<String> types = new ArrayList<String>();
		for (StandInServer.Record request : server.records("/phone/code").subList(before, before + 3)) {
			types.add(request.fields.get("type"));
		}
		// Sorting makes the check independent of the order the requests were recorded in: two must
		// carry type "1" and one type "2".
		Collections.sort(types);
		assertEquals(Arrays.asList("1", "1", "2"), types);
		// a pause does not freeze the countdown
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		assertTrue(view("mMessageBtn_weltatra_act_bind_safe_phone_request").isClickable());
		type("mPasswordView_weltatra_act_bind_safe_phone_password", "secret2");
		type("mMessageView_weltatra_act_bind_safe_phone_textmessage", server.lastCode("13900000005"));
		click("mCommitView_weltatra_act_bind_safe_phone_confirm");
		// Success first shows the bound-phone panel on the same screen rather than finishing at
		// once.
		StandIn.await(() -> view("weltatra_lin_has_bind_phone").getVisibility() == View.VISIBLE);
		assertEquals("1", AccountManager.getInstance().loadLastUser().getLoginType());
		assertEquals("13900000005", server.account("guest1").mobile);
		// Within six more seconds of looper time the screen has finished and started the account
		// centre.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertTrue(screen.isFinishing());
		next(WeltatraGameAcountCenterActivity.class);
	}

	@Test
	public void guestUpgradeLogoutLogsOut() throws Exception {
		StandIn.loginAs(server.addAccount("guest2", "", "secret1"));
		open(screen(WeltatraGameUpdateGuestActivity.class));
		// The login state is checked right after the click, while code 6 is awaited.
		click("weltatra_btn_logout_guest");
		assertFalse(WeltatraGame.getInstance().isLogined());
		StandIn.await(() -> calls.codes.contains(6));
	}
}
