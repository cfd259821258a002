/*
 * Runs an SDK login screen that holds four panels in one layout: password login, phone verify-code
 * login, registration (a phone tab and a guest tab) and a guest-account result view. Panels are
 * switched by toggling layout visibility. Clicks are routed through onClick to validators that
 * build encrypted, signed GET requests. Every HTTP callback posts a Message to messageHandler, and
 * its onMessage does all follow-up UI work keyed by msg.what and msg.arg1. A successful login is
 * recorded through AccountManager and announced with a broadcast before the activity finishes.
 * Shared state includes the saved account list, the selected user, the current register tab and
 * one countdown timer that locks both get-code buttons.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.ApiResult;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.ConfirmDialog;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;
import com.weltatra.android.sdk.widget.WeltatraGameUserListView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The activity is the click listener for every id bound in initViews, so all panel navigation and
 * submission starts in onClick.
 */
public class WeltatraGameLoginActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
	public static final String TAG = WeltatraGameLoginActivity.class.getSimpleName();

	// login with password form
	WeltatraGameUserListView userListView;
	LinearLayout loginWithPasswordLayout;
	WeltatraGameClearEditText accountInput;
	WeltatraGameClearEditText passwordInput;
	Button loginButton;
	TextView forgetPasswordText;
	TextView gotoRegisterText;
	ImageButton userListToggle;

	// login with verify code form
	LinearLayout verifyCodeLoginLayout;
	ImageButton backButton;
	WeltatraGameClearEditText phoneInput;
	WeltatraGameClearEditText verifyCodeInput;
	Button getVerifyCodeButton;
	TextView verifyCodeTip;
	Button verifyCodeLoginButton;
	Button agreementButton;

	// register form
	LinearLayout registerLayout;
	ImageButton registerBackButton;
	TextView registerWithPhoneTab;
	TextView registerQuicklyTab;
	TextView registerTipText;
	Button registerAndLoginButton;
	Button registerProtocolButton;
	LinearLayout registerByPhoneLayout;
	WeltatraGameClearEditText registerPhoneInput;
	WeltatraGameClearEditText registerVerifyCodeInput;
	Button registerGetVerifyCodeButton;
	WeltatraGameClearEditText registerPasswordInput;
	LinearLayout registerByGuestLayout;
	WeltatraGameClearEditText guestPasswordInput;

	/**
	 * Holds either registerModePhone (1) or registerModeGuest (2). It starts on guest, and
	 * showLoginPanel resets it to guest, so the register panel reopens on the guest tab after
	 * returning to login.
	 */
	int registerMode = 2;
	int registerModePhone = 1;
	int registerModeGuest = 2;

	CheckBox loginAgreeCheckBox;
	CheckBox registerAgreeCheckBox;

	// guest register result
	LinearLayout guestResultLayout;
	TextView guestAccountText;
	TextView guestPasswordText;
	Button gotoGameButton;
	/**
	 * Keeps the account from a successful guest registration until the go-to-game button is
	 * tapped; enterGame logs this user in at that point.
	 */
	UserInfo pendingUser = new UserInfo();

	ScrollView scrollView;
	/**
	 * Tracks whether the saved-account dropdown (scrollView) is closed. Every visibility change of
	 * that view flips it too, because the toggle button reads it to decide whether to open or
	 * close.
	 */
	Boolean userListHidden = true;
	String loginFlag = "";
	private String loginType = "0";

	/**
	 * The same list instance is handed to the list view. removeAccount mutates it in place and
	 * then rebinds the view.
	 */
	ArrayList<UserInfo> accountList;
	/**
	 * Set by showSelectedUser for every chosen user, including one that matches the session
	 * already logged in.
	 */
	UserInfo selectedUser;

	// phone status codes returned by the phone check request
	int statusUsable = 2;
	int statusRegistered = 3;
	int statusUnregistered = 4;

	int currentStatus = statusUsable;

	/**
	 * errorToastCode and phoneRegisterCode travel in msg.arg1 of a 106 message. phoneRegisterCode
	 * makes a successful result set login mode 0 instead of 1.
	 */
	int errorToastCode = 101;
	int phoneRegisterCode = 102;
	int doneCode = 103;

	TextView networkHint;
	String pendingAccount;

	/**
	 * One timer drives both the login and the register get-code buttons. A new one is created on
	 * each valid code request.
	 */
	private VerifyCodeTimer countDownTimer;
	private ConfirmDialog confirmDialog;

	/**
	 * On the first finger-down in the account field the dropdown closes. Returning false lets the
	 * event still reach the EditText for focus and cursor placement.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				hideUserList();
				break;
			}

			return false;
		}
	};

	/**
	 * Central dispatcher for the codes branched on here: 106 is a login or register response, 125
	 * a verify-code send response, 110 a list item chosen, 112 a list delete tapped and 132 a
	 * phone-status response. Codes 102, 103, 114 and 115, sent elsewhere in this class, are not
	 * branched on in this listener.
	 */
	ProgressHandler messageHandler = new ProgressHandler(this, new ProgressHandler.MessageListener() {

		@Override
		public void onMessage(Message msg) {

			if (106 == msg.what) {

				// The bundle keys are optional. Password and verify-code login fill all three,
				// with kind "EXCHANGE". Guest registration fills only param3. Phone registration
				// sets no bundle, so absent keys leave the defaults as empty strings.
				final Bundle handlerData = msg.getData();
				UserInfo result = new UserInfo((JSONObject) msg.obj);
				String password = "";
				String loginKind = "";
				String account = "";

				if (GeneralUtil.isNotNull(handlerData.containsKey("str"))) {
					if (handlerData.containsKey("param1"))
						loginKind = handlerData.getString("param1");
					if (handlerData.containsKey("param2"))
						account = handlerData.getString("param2");
					if (handlerData.containsKey("param3"))
						password = handlerData.getString("param3");
				}

				// A success flag alone is not enough: verify must equal "1" before anything is
				// stored. Otherwise the server's desc is shown and the screen stays as it is.
				if (GeneralUtil.isNotNull(result) && result.isSuccess()) {

					if (!"1".equals(result.getVerify())) {
						ActivityHelper.showToast(result.getDesc());
					} else {
						// For example, a phone registration response carries arg1 =
						// phoneRegisterCode (102), so login mode becomes 0. Password, verify-code
						// and guest results carry other arg1 values and set mode 1.
						if (GeneralUtil.isNotNull(msg.arg1) && msg.arg1 == phoneRegisterCode) {

							AccountManager.getInstance().setLoginMode(0);
						} else {
							AccountManager.getInstance().setLoginMode(1);
						}

						// Back-fills the mobile number only when the response has none and
						// pendingAccount passes the phone check.
						if (GeneralUtil.isEmpty(result.getMobile()) && GeneralUtil.isValidPhone(pendingAccount)) {
							result.setMobile(pendingAccount);
						}

						// Kind "EXCHANGE", used by both password and verify-code login, runs
						// fillAccountInfo. "EMAIL" merges the typed account and password into the
						// result. Any other kind, including the empty default from registration,
						// skips both.
						if ("EMAIL".equals(loginKind)) {
							SdkNavigator.mergeAccountInfo(result, account, password);
						} else if ("EXCHANGE".equals(loginKind)) {
							SdkNavigator.fillAccountInfo(result);
						}

						// The boolean returned by loginUser is passed to the broadcast unchanged,
						// as the switched-account flag.
						boolean switchedAccount = AccountManager.getInstance().loginUser(result);

						// Guest registration (arg1 136) does not finish here. The user is parked
						// in pendingUser, and the server's login name is shown alongside the
						// password the user typed. enterGame completes the login later.
						if (GeneralUtil.isNotNull(msg.arg1) && msg.arg1 == 136) {
							pendingUser = result;

							showGuestAccountResult(result.getLoginName(), password);
						} else {
							// finish this activity and notify application
							ActivityHelper.sendLoginSuccessBroadcast(switchedAccount, WeltatraGameCode.LOGINTYPE_EMAIL, WeltatraGameLoginActivity.this, flag);
							finish();
						}
					}
				} else {

					// Failure text is chosen in this order: arg1 == errorToastCode shows desc as a
					// short toast. Otherwise desc is shown as a long toast, and if desc is empty
					// the raw "error" field of the JSON is shown. If both are empty, nothing is
					// shown.
					if (GeneralUtil.isNotNull(msg.arg1) && msg.arg1 == errorToastCode) {
						ActivityHelper.showToast(result.getDesc());
					} else {
						if (GeneralUtil.isNotEmpty(result.getDesc())) {
							ActivityHelper.showLongToast(result.getDesc());
						} else {
							JSONObject jsonobj = ((JSONObject) msg.obj);
							String error = jsonobj.optString("error");
							if (GeneralUtil.isNotEmpty(error))
								ActivityHelper.showLongToast(error);
						}
					}

				}
			} else if (125 == msg.what) {
				// Only a failed send is acted on; a successful send leaves the countdown running.
				ApiResult result = new ApiResult((JSONObject) msg.obj);
				if (GeneralUtil.isNotNull(result) && !result.isSuccess()) {
					// 验证码没有发出：提示原因，并结束倒计时以便重新获取
					ActivityHelper.showToast(result.getDesc());
					if (GeneralUtil.isNotNull(countDownTimer)) {
						// CountDownTimer.cancel does not invoke onFinish, so onFinish is called
						// directly first to re-enable both get-code buttons and restore their
						// label. cancel then stops further ticks from disabling them again.
						countDownTimer.onFinish();
						countDownTimer.cancel();
					}
				}
			} else if (110 == msg.what) {
				final UserInfo user = (UserInfo) msg.obj;
				showSelectedUser(user);
			} else if (112 == msg.what) {
				final UserInfo user = (UserInfo) msg.obj;
				confirmDeleteAccount(user);
			} else if (132 == msg.what) {
				// Status 2 shows the usable-phone tip and makes the register get-code button
				// clickable. Statuses 3 and 4 show the same tip as each other and block the
				// button. Any other code leaves both the tip and the clickability unchanged.
				ApiResult phoneCheck = new ApiResult((JSONObject) msg.obj);

				if (phoneCheck.getResultCode() == statusUsable) {
					registerTipText.setText(ActivityHelper.getStringResId("weltatra_btn_goto_bind_useful_phone"));
					registerGetVerifyCodeButton.setClickable(true);
				} else if (phoneCheck.getResultCode() == statusRegistered) {
					registerTipText.setText(ActivityHelper.getStringResId("weltatra_btn_goto_register_usered_phone"));
					registerGetVerifyCodeButton.setClickable(false);
				} else if (phoneCheck.getResultCode() == statusUnregistered) {
					registerTipText.setText(ActivityHelper.getStringResId("weltatra_btn_goto_register_usered_phone"));
					registerGetVerifyCodeButton.setClickable(false);
				}
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is resolved by name through ActivityHelper. initViews must run after
		// setContentView, because findViews searches this layout.
		int resId = ActivityHelper.getLayoutResId("weltatra_act_login_menu");
		this.setContentView(resId);

		initDefaults();

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks from touching the buttons after destruction. The timer is still null
		// if no code was ever requested.
		if (GeneralUtil.isNotNull(countDownTimer)) {
			countDownTimer.cancel();
		}
	}

	@Override
	protected void initViews() {

		// The list is loaded before findViews and setupUserList so the same instance can be bound
		// to the list view and read by the toggle branch of onClick.
		this.accountList = AccountManager.getInstance().getSortedUsers();
		findViews();

		accountInput.setOnTouchListener(touchListener);

		// Only ids in this array reach onClick. A branch in onClick for an id missing here would
		// never run.
		setClickListeners(this, new int[]{
				ActivityHelper.getIdResId("mLoginView_weltatra_act_login_menu"),
				ActivityHelper.getIdResId("mForegetPasswordView_weltatra_act_login_menu_test"),
				ActivityHelper.getIdResId("weltatra_txv_forget_password"),
				ActivityHelper.getIdResId("weltatra_txv_goto_register"),
				ActivityHelper.getIdResId("weltatra_btn_goback"),
				ActivityHelper.getIdResId("weltatra_login_btn_get_verify_code"),
				ActivityHelper.getIdResId("weltatra_btn_login_with_verifycode"),
				ActivityHelper.getIdResId("mProtocolView_weltatra_act_login_menu_agreement"),
				ActivityHelper.getIdResId("weltatra_btn_goback_register"),
				ActivityHelper.getIdResId("weltatra_txv_register_with_phone"),
				ActivityHelper.getIdResId("weltatra_txv_register_quickly"),
				ActivityHelper.getIdResId("weltatra_register_btn_get_verify_code"),
				ActivityHelper.getIdResId("weltatra_btn_register_and_login"),
				ActivityHelper.getIdResId("weltatra_goto_game"),
				ActivityHelper.getIdResId("mCloseView_weltatra_view_login"),
				ActivityHelper.getIdResId("weltatra_btn_goback_register_result"),
				ActivityHelper.getIdResId("weltatra_goto_bind"),
				ActivityHelper.getIdResId("mProtocolView_weltatra_act_register_menu")});

		// bind user list view
		setupUserList(accountList);

		// With saved accounts, the dropdown toggle is shown and the first entry from
		// getSortedUsers is pre-filled through showSelectedUser. Without any, the toggle is
		// hidden.
		if (GeneralUtil.isNotEmpty(accountList)) {
			userListToggle.setVisibility(View.VISIBLE);

			// \u9ED8\u8BA4\u663E\u793A\u6700\u8FD1\u767B\u5F55\u7684
			showSelectedUser(accountList.get(0));

		}
		else {
			userListToggle.setVisibility(View.GONE);
		}

	}

	/**
	 * Resolves every widget on all four panels once, by resource name. This must run before any
	 * listener or watcher is attached, since every field is null until then.
	 */
	private void findViews() {

		loginWithPasswordLayout = this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_login_with_password"));
		accountInput = this.findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("mAccountView_weltatra_act_login_menu"));
		passwordInput = this.findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("weltatra_edt_input_password"));
		loginButton = this.findView(Button.class, ActivityHelper.getIdResId("mLoginView_weltatra_act_login_menu"));
		forgetPasswordText = this.findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_forget_password"));
		gotoRegisterText = this.findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_goto_register"));
		userListToggle = this.findView(ImageButton.class, ActivityHelper.getIdResId("mForegetPasswordView_weltatra_act_login_menu_test"));
		scrollView = this.findView(ScrollView.class, ActivityHelper.getIdResId("mScrollerView_weltatra_act_login_menu"));
		userListView = this.findView(WeltatraGameUserListView.class, ActivityHelper.getIdResId("mUserListView_weltatra_act_login_menu"));

		verifyCodeLoginLayout = this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_login_with_verifycode"));
		backButton = this.findView(ImageButton.class, ActivityHelper.getIdResId("weltatra_btn_goback"));
		phoneInput = this.findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("weltatra_edt_input_login_phone"));
		verifyCodeInput = this.findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("weltatra_edt_input_login_verify_code"));
		getVerifyCodeButton = this.findView(Button.class, ActivityHelper.getIdResId("weltatra_login_btn_get_verify_code"));
		verifyCodeTip = this.findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_input_login_verifycode_tip"));
		verifyCodeLoginButton = this.findView(Button.class, ActivityHelper.getIdResId("weltatra_btn_login_with_verifycode"));
		agreementButton = this.findView(Button.class, ActivityHelper.getIdResId("mProtocolView_weltatra_act_login_menu_agreement"));
		loginAgreeCheckBox = this.findView(CheckBox.class, ActivityHelper.getIdResId("mAgreeView_weltatra_act_login_menu"));

		registerLayout = this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_register"));
		registerBackButton = this.findView(ImageButton.class, ActivityHelper.getIdResId("weltatra_btn_goback_register"));
		registerWithPhoneTab = this.findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_register_with_phone"));
		registerQuicklyTab = this.findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_register_quickly"));
		registerTipText = this.findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_register_input_pwd_tip"));
		registerAndLoginButton = this.findView(Button.class, ActivityHelper.getIdResId("weltatra_btn_register_and_login"));
		registerProtocolButton = this.findView(Button.class, ActivityHelper.getIdResId("mProtocolView_weltatra_act_register_menu"));
		registerAgreeCheckBox = this.findView(CheckBox.class, ActivityHelper.getIdResId("mAgreeView_weltatra_act_register_menu"));
		registerByPhoneLayout = this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_register_by_phone"));
		registerPhoneInput = this.findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("weltatra_edt_input_register_phone"));
		registerVerifyCodeInput = this.findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("weltatra_edt_input_register_verify_code"));
		registerGetVerifyCodeButton = this.findView(Button.class, ActivityHelper.getIdResId("weltatra_register_btn_get_verify_code"));
		registerPasswordInput = this.findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("weltatra_edt_register_input_pwd"));
		registerByGuestLayout = this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_register_by_guest"));
		guestPasswordInput = this.findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("weltatra_edt_register_input_guest_pwd"));

		guestResultLayout = this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_guest_register_result"));
		guestAccountText = this.findView(TextView.class, ActivityHelper.getIdResId("weltatra_edt_input_register_guest_account"));
		guestPasswordText = this.findView(TextView.class, ActivityHelper.getIdResId("weltatra_edt_register_guest_pwd"));
		gotoGameButton = this.findView(Button.class, ActivityHelper.getIdResId("weltatra_goto_game"));

		// registerPhoneInput gets two watchers: phoneWatcher triggers the phone-status request,
		// and accountWatcher (added below) refreshes the button backgrounds.
		registerPhoneInput.addTextChangedListener(phoneWatcher);
		accountInput.addTextChangedListener(accountWatcher);
		// Each input shares accountWatcher, so any keystroke anywhere recomputes all three
		// submit-button backgrounds.
		passwordInput.addTextChangedListener(accountWatcher);
		phoneInput.addTextChangedListener(accountWatcher);
		verifyCodeInput.addTextChangedListener(accountWatcher);
		registerPhoneInput.addTextChangedListener(accountWatcher);
		registerVerifyCodeInput.addTextChangedListener(accountWatcher);
		registerPasswordInput.addTextChangedListener(accountWatcher);
		guestPasswordInput.addTextChangedListener(accountWatcher);

		// Only the account field (type 1) and the register code field (type 3) get focus styling.
		setFocusStyle(accountInput, 1);
		setFocusStyle(registerVerifyCodeInput, 3);
	}

	/**
	 * Binds or rebinds the list view. Picking an item posts 110 with that user, clears the
	 * password field and closes the dropdown. Deleting posts 112, so confirmation is raised from
	 * the handler. This runs again after each removal to refresh the rows.
	 */
	private void setupUserList(ArrayList<UserInfo> accounts) {

		userListView.init(accounts, new WeltatraGameUserListView.UserListCallback() {

			@Override
			public void onItemClick(int position) {

				UserInfo user = (UserInfo) userListView.getItem(position);

				MessageUtil.sendMessage(messageHandler, 110, user);

				passwordInput.setText("");

				scrollView.setVisibility(View.GONE);
				userListHidden = true;
			}

			@Override
			public void onDeleteClick(int position) {

				UserInfo user = (UserInfo) userListView.getItem(position);

				MessageUtil.sendMessage(messageHandler, 112, user);
			}
		});
	}

	/**
	 * Compares both user id and token with the current session. Only when both match is the
	 * already-logged-in hint shown and the account field left alone. Otherwise the mobile number
	 * is preferred over the login name, so a user with a mobile set shows the number.
	 */
	private void showSelectedUser(UserInfo user) {
		String currentUser = AccountManager.getInstance().getUserId();
		String currentLoginKey = AccountManager.getInstance().getLoginKey();

		if (user.getUserId().equals(currentUser) && user.getToken().equals(currentLoginKey)) {
			ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_logined"));
		}
		else {
			if (!user.getMobile().isEmpty()) {
				accountInput.setText(user.getMobile());
			}
			else {
				accountInput.setText(user.getLoginName());
			}

			// Looks up the same scroll view again by id and resets it to the top so the selected
			// account row is visible.
			ScrollView scrollView = findView(ScrollView.class, ActivityHelper.getIdResId("mScrollerView_weltatra_act_login_menu"));
			if (GeneralUtil.isNotNull(scrollView))
				scrollView.scrollTo(0, 0);
		}

		this.selectedUser = user;
	}

	/**
	 * The display name prefers the mobile number and falls back to the login name when mobile is
	 * empty. The hint resource is used as a String.format pattern with that name as its one
	 * argument.
	 */
	private void confirmDeleteAccount(final UserInfo user) {

		String displayName = GeneralUtil.isEmpty(user.getMobile()) ? user.getLoginName() : user.getMobile();

		String hint = ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_comfirm_deleteaccount"));
		String message = String.format(hint, displayName);

		if (GeneralUtil.isNotNull(user)) {

			confirmDialog = new ConfirmDialog(this, message, ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_btn_confirm")), ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_btn_cancel")), new ConfirmDialog.ConfirmListener() {

				@Override
				public void onViewClicked(View view) {
					int viewId = view.getId();
					if (ActivityHelper.getIdResId("weltatra_dialog_btn_cannel") == viewId) {
						confirmDialog.dismiss();

					}

					// Confirming posts 114, removes the account, posts 115 and dismisses.
					// Cancelling only dismisses.
					if (ActivityHelper.getIdResId("weltatra_dialog_btn_sure") == viewId) {
						MessageUtil.sendMessage(messageHandler, 114);

						removeAccount(user);

						MessageUtil.sendMessage(messageHandler, 115);

						confirmDialog.dismiss();
					}
				}
			});

			confirmDialog.show();
		}
	}

	/**
	 * Matches on user id, not object identity, and removes and logs out only the first match.
	 * Breaking right after remove(i) avoids the index shift that continuing the loop would cause.
	 * An empty list or a null user makes this a no-op.
	 */
	public void removeAccount(UserInfo user) {
		if (!GeneralUtil.isNotEmpty(accountList) || !GeneralUtil.isNotNull(user))
			return;

		for (int i = 0; i < accountList.size(); i++) {
			UserInfo u = accountList.get(i);
			if (GeneralUtil.isNotNull(u) && user.getUserId().equals(u.getUserId())) {
				accountList.remove(i);
				AccountManager.getInstance().logoutUser(user);

				// Closes the dropdown when the last account is gone, keeping userListHidden in
				// step with its visibility.
				if (!GeneralUtil.isNotEmpty(accountList)) {
					scrollView.setVisibility(View.GONE);
					userListHidden = true;
				}

				// Rebinds so the view reflects the shortened list.
				setupUserList(accountList);
				break;
			}
		}
	}


	/**
	 * Checks the network first. An empty account or password returns silently. The trimmed
	 * password must be 6 to 12 characters inclusive: 5 characters gets the length toast, 12 is
	 * accepted and 13 is rejected.
	 */
	private void loginWithPasswordInput(UserInfo user) {

		if (NetworkUtil.isNetworkAvailable(this)) {
			String account = accountInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();

			if (account.equals("") || password.equals(""))
				return;

			if (password.length() < 6 || password.length() > 12) {
				ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_password_length"));
				return;
			}

			submitPasswordLogin(account, password, "");
		}
		else {
			ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	/**
	 * Shared by password login and verify-code login: one passes an empty verifycode, the other an
	 * empty password. Each field is encrypted with the app key, and the password is first hashed
	 * with md5Lower. Signed parameters come from RequestParamBuilder. Message 102 is sent before
	 * the request and 103 on both the result and the error path.
	 */
	private void submitPasswordLogin(final String account, final String password, String verifycode) {

		MessageUtil.sendMessage(messageHandler, 102);

		ArrayList reqParams = new ArrayList();
		reqParams.add(new BasicNameValuePair("account", CodecUtil.encryptWithAppKey(account)));
		reqParams.add(new BasicNameValuePair("password", CodecUtil.encryptWithAppKey(CodecUtil.md5Lower(password))));
		reqParams.add(new BasicNameValuePair("verifycode", CodecUtil.encryptWithAppKey(verifycode)));

		new GetRequestTask(ApiConfig.Urls.loginUrl, reqParams, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {

			@Override
			public void onResult(final JSONObject response) {

				MessageUtil.sendMessage(messageHandler, 103);

				// Forwards the response as what 106, with kind "EXCHANGE" and the typed account
				// and password in the bundle. No arg1 is set, so a success sets login mode 1.
				Message msg = messageHandler.obtainMessage();
				msg.what = 106;
				msg.obj = response;
				Bundle bundle = new Bundle();
				bundle.putString("param1", "EXCHANGE");
				bundle.putString("param2", account);
				bundle.putString("param3", password);
				msg.setData(bundle);
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onError() {

				// A transport error only sends 103; no text is shown to the user.
				MessageUtil.sendMessage(messageHandler, 103);
			}
		});

	}

	/**
	 * Clears the tip first so a stale error disappears. Errors go to verifyCodeTip rather than
	 * toasts. This path requires the agreement checkbox, then reuses the login endpoint with the
	 * phone number as the account.
	 */
	private void submitVerifyCodeLogin() {

		verifyCodeTip.setText("");

		if (NetworkUtil.isNetworkAvailable(this)) {
			String phone = phoneInput.getText().toString().trim();
			String verifyCode = verifyCodeInput.getText().toString().trim();

			if (phone.equals("") || verifyCode.equals(""))
				return;

			if (!GeneralUtil.isValidPhone(phone)) {
				verifyCodeTip.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_format"));
				return;
			}

			if (!loginAgreeCheckBox.isChecked()) {
				verifyCodeTip.setText(ActivityHelper.getStringResId("weltatra_hint_agree_clause"));
				return;
			}
			submitPasswordLogin(phone, "", verifyCode);
		}
		else {
			verifyCodeTip.setText(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	/**
	 * Sends to the validator of the tab currently selected.
	 */
	private void submitRegister() {

		if (registerMode == registerModePhone) {
			submitPhoneRegister();
		}
		else if (registerMode == registerModeGuest) {
			submitGuestRegister();
		}
	}

	/**
	 * Rules are checked in order: empty fields (silent), phone format, password length 6 to 12,
	 * then agreement. Only the first failing rule's tip is shown.
	 */
	private void submitPhoneRegister() {

		registerTipText.setText("");
		if (NetworkUtil.isNetworkAvailable(this)) {
			String phone = registerPhoneInput.getText().toString().trim();
			String verifyCode = registerVerifyCodeInput.getText().toString().trim();
			String password = registerPasswordInput.getText().toString().trim();

			if (phone.equals("") || verifyCode.equals("") || password.equals(""))
				return;

			if (!GeneralUtil.isValidPhone(phone)) {
				registerTipText.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_format"));
				return;
			}

			if (password.length() < 6 || password.length() > 12) {
				registerTipText.setText(ActivityHelper.getStringResId("weltatra_hint_password_length"));
				return;
			}

			if (!registerAgreeCheckBox.isChecked()) {
				registerTipText.setText(ActivityHelper.getStringResId("weltatra_hint_agree_clause"));
				return;
			}

			submitPhoneRegisterRequest(phone, verifyCode, password);
		}
		else {
			registerTipText.setText(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	/**
	 * Message 102 is sent before validation, so each early exit sends 103 to match it.
	 */
	private void submitGuestRegister() {

		registerTipText.setText("");

		MessageUtil.sendMessage(messageHandler, 102);

		if (NetworkUtil.isNetworkAvailable(this)) {
			String password = guestPasswordInput.getText().toString().trim();

			if (password.equals("")) {
				MessageUtil.sendMessage(messageHandler, 103);
				return;
			}

			if (password.length() < 6 || password.length() > 12) {
				registerTipText.setText(ActivityHelper.getStringResId("weltatra_hint_password_length"));
				MessageUtil.sendMessage(messageHandler, 103);
				return;
			}

			if (!registerAgreeCheckBox.isChecked()) {
				registerTipText.setText(ActivityHelper.getStringResId("weltatra_hint_agree_clause"));
				MessageUtil.sendMessage(messageHandler, 103);
				return;
			}

			submitGuestRegisterRequest(password);
		}
		else {
			registerTipText.setText(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
			MessageUtil.sendMessage(messageHandler, 103);
		}
	}

	/**
	 * Tags the response with arg1 = phoneRegisterCode so the handler sets login mode 0. No bundle
	 * is attached, so the EMAIL and EXCHANGE account handling is skipped.
	 */
	private void submitPhoneRegisterRequest(final String phone, String verifyCode, final String password) {

		if (NetworkUtil.isNetworkAvailable(this)) {

			MessageUtil.sendMessage(messageHandler, 102);

			ArrayList reqParams = new ArrayList();
			reqParams.add(new BasicNameValuePair("account", CodecUtil.encryptWithAppKey(phone)));
			reqParams.add(new BasicNameValuePair("verifycode", CodecUtil.encryptWithAppKey(verifyCode)));
			reqParams.add(new BasicNameValuePair("password", CodecUtil.encryptWithAppKey(CodecUtil.md5Lower(password))));

			new GetRequestTask(ApiConfig.Urls.registerUrl, reqParams, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {

				@Override
				public void onResult(final JSONObject response) {

					MessageUtil.sendMessage(messageHandler, 103);

					Message msg = messageHandler.obtainMessage();
					msg.what = 106;
					msg.obj = response;
					msg.arg1 = phoneRegisterCode;
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onError() {

					MessageUtil.sendMessage(messageHandler, 103);
				}
			});

		}
		else {
			networkHint.setText("");
			networkHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends only the hashed, encrypted password. The response is tagged arg1 136 and carries the
	 * typed password in param3 so the result panel can display it.
	 */
	private void submitGuestRegisterRequest(final String password) {

		if (NetworkUtil.isNetworkAvailable(this)) {

			MessageUtil.sendMessage(messageHandler, 102);

			ArrayList requestParams = new ArrayList();
			requestParams.add(new BasicNameValuePair("password", CodecUtil.encryptWithAppKey(CodecUtil.md5Lower(password))));

			new GetRequestTask(ApiConfig.Urls.accountRegUrl, requestParams, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {

				@Override
				public void onResult(final JSONObject response) {

					MessageUtil.sendMessage(messageHandler, 103);

					Message msg = messageHandler.obtainMessage();
					msg.what = 106;
					msg.obj = response;
					msg.arg1 = 136;
					Bundle bundle = new Bundle();
					bundle.putString("param3", password);
					msg.setData(bundle);
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onError() {

					MessageUtil.sendMessage(messageHandler, 103);
				}
			});

		}
		else {
			networkHint.setText("");
			networkHint.setVisibility(View.GONE);
		}
	}

	/**
	 * super.onClick runs first. Ids are compared through ActivityHelper lookups, and the first
	 * matching branch wins.
	 */
	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (view.getId() == ActivityHelper.getIdResId("mCloseView_weltatra_view_login")) {
			this.finish();
		}
		else if (view.getId() == ActivityHelper.getIdResId("mLoginView_weltatra_act_login_menu")) {
			loginWithPasswordInput(selectedUser);
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_txv_forget_password")) {
			gotoForgetPassword();
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_txv_goto_register") || view.getId() == ActivityHelper.getIdResId("weltatra_btn_goback_register_result")) {
			showRegisterPanel();
		}
		else if (view.getId() == ActivityHelper.getIdResId("mForegetPasswordView_weltatra_act_login_menu_test")) {

			// The dropdown container is scrolled to the top before it opens or closes.
			if (GeneralUtil.isNotNull(scrollView))
				scrollView.scrollTo(0, 0);

			if (userListHidden) {

				// Trying to open an empty list shows a toast and leaves the dropdown closed.
				if (accountList.size() == 0) {
					ActivityHelper.showLongToast(ActivityHelper.getStringResId("weltatra_hint_other_user_empty"));
					return;
				}

				scrollView.setVisibility(View.VISIBLE);

				// Slides the list from one full own-height above (-1.0 RELATIVE_TO_SELF on Y) down
				// to its resting position over 500 ms.
				TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);

				animation.setDuration(500);
				userListView.startAnimation(animation);

				userListHidden = false;
			}
			else {
				scrollView.setVisibility(View.GONE);
				userListHidden = true;
			}
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_login_btn_get_verify_code") || view.getId() == ActivityHelper.getIdResId("weltatra_register_btn_get_verify_code")) {
			// Both get-code buttons share requestVerifyCode; the view id tells it which phone
			// field to read.
			requestVerifyCode("1", view.getId());
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_btn_login_with_verifycode")) {
			submitVerifyCodeLogin();
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_txv_register_with_phone")) {
			selectPhoneRegisterTab();
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_txv_register_quickly")) {
			selectGuestRegisterTab();
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_btn_register_and_login")) {
			submitRegister();
		}
		else if (view.getId() == ActivityHelper.getIdResId("mProtocolView_weltatra_act_login_menu_agreement") || view.getId() == ActivityHelper.getIdResId("mProtocolView_weltatra_act_register_menu")) {
			SdkNavigator.openProtocolPage(this);
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_btn_goback") || view.getId() == ActivityHelper.getIdResId("weltatra_btn_goback_register")) {
			showLoginPanel();
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_goto_game")) {
			enterGame();
		}
		else if (view.getId() == ActivityHelper.getIdResId("weltatra_goto_bind")) {
			gotoBindSafePhone();
		}
	}

	/**
	 * Passes the screen orientation and flag under the APPAAME_ keys. No result is awaited.
	 */
	private void gotoBindSafePhone() {
		Intent bindPhoneIntent = new Intent(this, WeltatraGameBindSafePhoneActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
		bundle.putString("APPAAME_flag", flag);
		bindPhoneIntent.putExtras(bundle);
		startActivity(bindPhoneIntent);
	}

	/**
	 * Swaps the background of the container that matches type: 1 is the account row, 2 the login
	 * code row and 3 the register code row. Focus shows the inputting drawable and blur restores
	 * the normal one. The clear icon is shown on focus only for type 1 with non-empty text, and is
	 * hidden on blur for every type.
	 */
	private void setFocusStyle(final WeltatraGameClearEditText t, final int type) {
		t.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (type == 1) {
						t.setClearIconVisible(t.getText().length() > 0);
						WeltatraGameLoginActivity.this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_input_account")).setBackgroundResource(ActivityHelper.getImageResId("weltatra2_inputting_edittext"));
					}
					if (type == 2) {
						WeltatraGameLoginActivity.this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_login_input_verifycode")).setBackgroundResource(ActivityHelper.getImageResId("weltatra2_inputting_edittext"));
					}
					if (type == 3) {
						WeltatraGameLoginActivity.this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_liin_register_input_verifycode")).setBackgroundResource(ActivityHelper.getImageResId("weltatra2_inputting_edittext"));
					}
				}
				else {
					t.setClearIconVisible(false);
					if (type == 1) {
						WeltatraGameLoginActivity.this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_input_account")).setBackgroundResource(ActivityHelper.getImageResId("weltatra2_input_edittext"));
					}
					if (type == 2) {
						WeltatraGameLoginActivity.this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_login_input_verifycode")).setBackgroundResource(ActivityHelper.getImageResId("weltatra2_input_edittext"));
					}
					if (type == 3) {
						WeltatraGameLoginActivity.this.findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_liin_register_input_verifycode")).setBackgroundResource(ActivityHelper.getImageResId("weltatra2_input_edittext"));
					}
				}
			}
		});
	}


	/**
	 * Resets every field and tip on all panels, including the guest result labels, so values do
	 * not carry between panels. setText on the watched EditTexts also fires accountWatcher, so
	 * button backgrounds fall back to their empty state.
	 */
	private void clearInputs() {

		verifyCodeTip.setText("");
		registerTipText.setText("");
		accountInput.setText("");
		passwordInput.setText("");
		phoneInput.setText("");
		verifyCodeInput.setText("");
		registerPhoneInput.setText("");
		registerVerifyCodeInput.setText("");
		registerPasswordInput.setText("");
		guestPasswordInput.setText("");
		guestPasswordText.setText("");
		guestAccountText.setText("");
	}

	/**
	 * Ends the countdown first: onFinish re-enables the buttons and cancel stops the ticks. It
	 * then clears inputs and shows only the password panel.
	 */
	private void showLoginPanel() {
		if (GeneralUtil.isNotNull(countDownTimer)) {
			countDownTimer.onFinish();
			countDownTimer.cancel();
		}
		clearInputs();
		loginWithPasswordLayout.setVisibility(View.VISIBLE);
		verifyCodeLoginLayout.setVisibility(View.GONE);
		registerLayout.setVisibility(View.GONE);
		guestResultLayout.setVisibility(View.GONE);
		registerMode = registerModeGuest;
	}

	/**
	 * Completes a guest registration by logging in pendingUser and broadcasting with the same
	 * login type as the other success paths.
	 */
	private void enterGame() {
		boolean switchedAccount = AccountManager.getInstance().loginUser(pendingUser);

		ActivityHelper.sendLoginSuccessBroadcast(switchedAccount, WeltatraGameCode.LOGINTYPE_EMAIL, WeltatraGameLoginActivity.this, flag);
		finish();
	}


	/**
	 * Reached only from onActivityResult after the forget-password screen asks for it.
	 */
	private void showVerifyCodeLoginPanel() {
		clearInputs();
		loginWithPasswordLayout.setVisibility(View.GONE);
		verifyCodeLoginLayout.setVisibility(View.VISIBLE);
		registerLayout.setVisibility(View.GONE);
		guestResultLayout.setVisibility(View.GONE);
	}

	/**
	 * Does not clear inputs. Each label is a fixed prefix followed by the value.
	 */
	private void showGuestAccountResult(String account, String password) {
		loginWithPasswordLayout.setVisibility(View.GONE);
		verifyCodeLoginLayout.setVisibility(View.GONE);
		registerLayout.setVisibility(View.GONE);
		guestResultLayout.setVisibility(View.VISIBLE);
		guestPasswordText.setText("\u8d26\u53f7\u5bc6\u7801\uff1a" + password);
		guestAccountText.setText("\u6e38\u620f\u8d26\u53f7\uff1a" + account);
	}

	/**
	 * Reopens the tab recorded in registerMode. The tab method clears inputs again and re-sets
	 * registerMode.
	 */
	private void showRegisterPanel() {
		clearInputs();
		loginWithPasswordLayout.setVisibility(View.GONE);
		verifyCodeLoginLayout.setVisibility(View.GONE);
		registerLayout.setVisibility(View.VISIBLE);
		guestResultLayout.setVisibility(View.GONE);

		if (registerMode == registerModePhone) {
			selectPhoneRegisterTab();
		}
		else if (registerMode == registerModeGuest) {
			selectGuestRegisterTab();
		}
	}

	/**
	 * Highlights the phone tab with white text on the red drawable, resets the guest tab to black
	 * text with no background, and sets the register-and-login label.
	 */
	private void selectPhoneRegisterTab() {
		clearInputs();
		registerMode = registerModePhone;
		registerByPhoneLayout.setVisibility(View.VISIBLE);
		registerByGuestLayout.setVisibility(View.GONE);
		registerWithPhoneTab.setTextColor(getResources().getColor(ActivityHelper.getColorResId("weltatra_color_white")));
		registerWithPhoneTab.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_red_color_off"));
		registerQuicklyTab.setTextColor(getResources().getColor(ActivityHelper.getColorResId("weltatra_color_black")));
		registerQuicklyTab.setBackgroundDrawable(null);
		registerAndLoginButton.setText(ActivityHelper.getStringResId("weltatra_btn_register_and_login"));
	}

	/**
	 * Mirrors the phone tab: highlights the guest tab and switches the submit label to the signup
	 * string.
	 */
	private void selectGuestRegisterTab() {
		clearInputs();
		registerMode = registerModeGuest;
		registerByPhoneLayout.setVisibility(View.GONE);
		registerByGuestLayout.setVisibility(View.VISIBLE);
		registerQuicklyTab.setTextColor(getResources().getColor(ActivityHelper.getColorResId("weltatra_color_white")));
		registerQuicklyTab.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_red_color_off"));
		registerWithPhoneTab.setTextColor(getResources().getColor(ActivityHelper.getColorResId("weltatra_color_black")));
		registerWithPhoneTab.setBackgroundDrawable(null);
		registerAndLoginButton.setText(ActivityHelper.getStringResId("weltatra_btn_signup"));
	}

	/**
	 * Does nothing while already hidden. Otherwise it hides the dropdown and records that state.
	 */
	private void hideUserList() {
		ScrollView mScrollerView = this.findView(ScrollView.class, ActivityHelper.getIdResId("mScrollerView_weltatra_act_login_menu"));
		if (!userListHidden) {
			mScrollerView.setVisibility(View.GONE);
			userListHidden = true;
		}
	}


	/**
	 * Starts the forget-password screen with request code 4 and passes orientation, title and
	 * flag. The reply is handled in onActivityResult.
	 */
	private void gotoForgetPassword() {

		Bundle bundle = new Bundle();
		bundle.putInt("APPAAME_SCREEN_ORIENTATION", this.screenOrientation);
		bundle.putInt("APPAAME_title", 12);
		bundle.putString("APPAAME_flag", flag);
		Intent intent = new Intent(this, WeltatraGameForgetPasswordActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 4);
	}

	/**
	 * Does nothing without a network. Errors are ignored, so the tip keeps its last value. A
	 * result arrives as what 132 with an empty bundle.
	 */
	private void requestPhoneStatus(String phone) {

		if (NetworkUtil.isNetworkAvailable(this)) {

			ArrayList reqParams = new ArrayList();
			reqParams.add(new BasicNameValuePair("mobile", CodecUtil.encryptWithAppKey(phone)));

			new GetRequestTask(ApiConfig.Urls.phoneCheckUrl, reqParams, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {

				@Override
				public void onResult(final JSONObject response) {

					Message msg = messageHandler.obtainMessage();
					msg.what = 132;
					msg.obj = response;
					msg.setData(new Bundle());
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onError() {
				}
			});
		}
	}

	/**
	 * Only request 4 is handled: result code 4 with the extra "login" equal to "login" switches to
	 * the verify-code login panel.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 4:

			if (resultCode == 4 && data.hasExtra("login") && data.getStringExtra("login").equals("login")) {
				showVerifyCodeLoginPanel();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * All three callbacks recompute the button states. The changed text itself is ignored, since
	 * every field is read afresh.
	 */
	TextWatcher accountWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			updateButtonStates(s);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateButtonStates(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateButtonStates(s);
		}
	};

	/**
	 * Reacts only in onTextChanged, passing the current phone text on for the status check.
	 */
	TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			onPhoneInputChanged(s);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Only changes appearance: a button gets the force drawable when all its trimmed fields are
	 * non-empty. Clickability is untouched, and the submit methods re-check emptiness. For
	 * registration only the active tab's fields count; for example, on the guest tab a non-empty
	 * guest password alone lights the button.
	 */
	private void updateButtonStates(CharSequence s) {

		boolean anyInputEmpty = accountInput.getText().toString().trim().isEmpty() || passwordInput.getText().toString().trim().isEmpty();
		if (!anyInputEmpty) {
			loginButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra2_login_btn_force_bg"));
		}
		else {
			loginButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra2_login_btn_unforce_bg"));
		}

		anyInputEmpty = phoneInput.getText().toString().trim().isEmpty() || verifyCodeInput.getText().toString().trim().isEmpty();
		if (!anyInputEmpty) {
			verifyCodeLoginButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra2_login_btn_force_bg"));
		}
		else {
			verifyCodeLoginButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra2_login_btn_unforce_bg"));
		}

		if (registerMode == registerModePhone) {
			anyInputEmpty = registerPhoneInput.getText().toString().trim().isEmpty() || registerVerifyCodeInput.getText().toString().trim().isEmpty() || registerPasswordInput.getText().toString().trim().isEmpty();
			if (!anyInputEmpty) {
				registerAndLoginButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra2_login_btn_force_bg"));
			}
			else {
				// The empty state of the register button uses the red on drawable, not the unforce
				// drawable used by the login buttons.
				registerAndLoginButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_red_color_on"));
			}
		}
		else if (registerMode == registerModeGuest) {
			anyInputEmpty = guestPasswordInput.getText().toString().trim().isEmpty();
			if (!anyInputEmpty) {
				registerAndLoginButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra2_login_btn_force_bg"));
			}
			else {
				registerAndLoginButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_red_color_on"));
			}
		}
	}

	/**
	 * Only an input of exactly 11 characters that passes isValidPhone triggers the status request.
	 * Any other length clears the register tip, so deleting one digit from a checked number
	 * removes its status text.
	 */
	private void onPhoneInputChanged(CharSequence s) {

		if (s.toString().length() == 11 && GeneralUtil.isValidPhone(s.toString())) {
			requestPhoneStatus(s.toString());
		}
		else {
			registerTipText.setText("");
		}
	}

	/**
	 * Called from onCreate just before initViews.
	 */
	private void initDefaults() {
	}

	/**
	 * A non-empty loginFlag wins with 12. Then flag "flag_menu" or "flag_manual_menu" gives 11,
	 * loginType "1" gives 13, and anything else gives 12.
	 */
	@Override
	int getBackMode() {

		if (GeneralUtil.isNotEmpty(loginFlag))
			return 12;

		if ("flag_menu".equals(this.flag) || "flag_manual_menu".equals(this.flag)) {
			return 11;
		}
		else if ("1".equals(this.loginType)) {
			return 13;
		}
		else {
			return 12;
		}

	}

	/**
	 * Always returns 23.
	 */
	@Override
	int getRightMode() {
		return 23;
	}

	/**
	 * Clears both tips first. The phone is read from the field matching the tapped button, and an
	 * invalid number writes the same hint into both tips. The countdown starts before the request
	 * so both buttons lock at once. Only a failed send is reported, through 125; transport errors
	 * are ignored and the timer keeps running.
	 */
	private void requestVerifyCode(final String type, final int resId) {
		verifyCodeTip.setText("");
		registerTipText.setText("");
		if (NetworkUtil.isNetworkAvailable(this)) {
			String phone = "";

			if (resId == ActivityHelper.getIdResId("weltatra_login_btn_get_verify_code")) {
				phone = phoneInput.getText().toString().trim();
			}
			else if (resId == ActivityHelper.getIdResId("weltatra_register_btn_get_verify_code")) {
				phone = registerPhoneInput.getText().toString().trim();
			}

			if (phone.equals("") || !GeneralUtil.isValidPhone(phone)) {
				verifyCodeTip.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_format"));
				registerTipText.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_format"));
			}
			else {

				// 60 * 2 * 1000 = 120000 ms with a 1000 ms tick, so the button labels count down
				// from about 120 seconds.
				countDownTimer = new VerifyCodeTimer(60 * 2 * 1000, 1000);
				countDownTimer.start();
				ArrayList reqParams = new ArrayList();
				reqParams.add(new BasicNameValuePair("mobile", CodecUtil.encryptWithAppKey(phone)));
				new GetRequestTask(ApiConfig.Urls.phoneCodeUrl, reqParams, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {

					@Override
					public void onResult(final JSONObject response) {

						Message msg = messageHandler.obtainMessage();
						msg.what = 125;
						msg.obj = response;
						messageHandler.sendMessage(msg);
					}

					@Override
					public void onError() {
					}
				});
			}
		}
		else {
			verifyCodeTip.setText(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_has_not_network")));
		}
	}

	/**
	 * Overridden without calling super, so the system back key does nothing. The screen is left
	 * through the close view or a completed login.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Inner class so it can reach both get-code buttons and update them together on every tick and
	 * at the end.
	 */
	class VerifyCodeTimer extends CountDownTimer {
		public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getVerifyCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_get_verify_bg"));
			getVerifyCodeButton.setEnabled(true);
			getVerifyCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_btn_send_message_verify")));
			registerGetVerifyCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_get_verify_bg"));
			registerGetVerifyCodeButton.setEnabled(true);
			registerGetVerifyCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_btn_send_message_verify")));
		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Integer division turns the remaining milliseconds into whole seconds, e.g. 119400 ms
			// gives 119, followed by a fixed suffix.
			getVerifyCodeButton.setText(millisUntilFinished / 1000 + "s\u91cd\u65b0\u53d1\u9001");
			getVerifyCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_get_verify_again_bg"));
			getVerifyCodeButton.setEnabled(false);
			registerGetVerifyCodeButton.setText(millisUntilFinished / 1000 + "s\u91cd\u65b0\u53d1\u9001");
			registerGetVerifyCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_get_verify_again_bg"));
			registerGetVerifyCodeButton.setEnabled(false);
		}
	}
}
