/*
 * Lets a guest account be upgraded by binding a phone number, an SMS or voice code and a password.
 * requestCode checks the number, starts a 120-second countdown on the SMS button or the voice
 * link, and sends the encrypted number; its reply reaches uiHandler as message 125 and is shown as
 * a tip. submitUpgrade checks all three inputs and sends them encrypted while a progress dialog is
 * up; message 126 then stores the returned user and shows the success panel. A five-second
 * RedirectTimer then opens the account center and finishes the screen.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WeltatraGameUpdateGuestActivity extends WeltatraGameBaseActivity {

	public static final String TAG = WeltatraGameUpdateGuestActivity.class.getSimpleName();

	private LinearLayout bindPhoneLayout;
	private LinearLayout boundPhoneLayout;
	private TextView nicknameText;

	private Button logoutButton;
	/**
	 * Starts as "0" and may be replaced by readIntentExtras; getBackMode returns 13 for non-menu
	 * flags only when this is "1". If the extra is present but null, this becomes null and
	 * getBackMode gives 12.
	 */
	private String backMessage = "0";
	private WeltatraGameClearEditText phoneInput;
	private WeltatraGameClearEditText codeInput;
	private WeltatraGameClearEditText passwordInput;

	private Button sendCodeButton;
	private Button confirmButton;
	private TextView voiceCodeText;
	private TextView updateSuccessText;
	private TextView redirectText;
	private TextView tipText;

	private Button successButton;
	/**
	 * phone, messageCode and password hold the trimmed inputs that submitUpgrade captures at
	 * submit time; they are not read anywhere else in the code shown.
	 */
	private String phone = "";
	private String messageCode = "";
	private String password = "";

	/**
	 * Each code request creates a new timer and stores it here, so onDestroy and the other request
	 * type can only reach the most recent countdown.
	 */
	private ResendCodeTimer resendTimer;
	private VoiceCodeTimer voiceTimer;
	private RedirectTimer redirectTimer;
	private String highlightColor = "#00A6CB";
	private String normalColor = "#D5D5D5";


	String blankText = "";
	private boolean hasPendingRequest = false;


	private boolean hasPendingResult = false;


	/**
	 * HTTP callbacks hand their JSON to this handler as messages, so view changes happen in
	 * onMessage rather than inside the request callback. requestCode sets what to 125 and
	 * submitUpgrade sets it to 126.
	 */
	ProgressHandler uiHandler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
		@Override
		public void onMessage(Message msg) {
			// 125: verification code request finished
			if (125 == msg.what) {
				// The JSON is wrapped in UserInfo here only to read its success flag and
				// description.
				UserInfo userInfo = new UserInfo((JSONObject) msg.obj);

				if (userInfo.isSuccess()) {

					// A successful reply shows the server's description in the notice color. A
					// failed one goes through showTip, which uses the warning color instead.
					tipText.setTextColor(getResources().getColor(
							ActivityHelper.getColorResId("weltatra_notice_text_color")));
					tipText.setVisibility(View.VISIBLE);
					tipText.setText(userInfo.getDesc());
				} else {
					showTip(userInfo.getDesc());
				}
			// 126: phone binding request finished
			} else if (126 == msg.what) {
				UserInfo userInfo = new UserInfo((JSONObject) msg.obj);
				if (userInfo.isSuccess()) {
					// The returned user is stored as both the current and the logged-in account
					// before the success panel appears.
					AccountManager.getInstance().setCurrentUser(userInfo);
					AccountManager.getInstance().loginUser(userInfo);
					showUpgradeSuccess();
				} else {
					showTip(userInfo.getDesc());
				}
			}
		}
	});

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every view by id inside it.
		setContentView(ActivityHelper.getLayoutResId("weltatra_act_update_account"));
		readIntentExtras();
		initViews();
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// The code countdowns keep running while the screen is paused and stop with it, as does a
		// pending redirect, so a closed screen opens nothing.
		if (GeneralUtil.isNotNull(resendTimer)) {
			resendTimer.cancel();
		}
		if (GeneralUtil.isNotNull(voiceTimer)) {
			voiceTimer.cancel();
		}
		if (GeneralUtil.isNotNull(redirectTimer)) {
			redirectTimer.cancel();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		bindPhoneLayout = findView(LinearLayout.class,
				ActivityHelper.getIdResId("weltatra_lin_to_bind_phone"));
		boundPhoneLayout = findView(LinearLayout.class,
				ActivityHelper.getIdResId("weltatra_lin_has_bind_phone"));
		nicknameText = findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_guest_nickname"));
		updateSuccessText = findView(TextView.class,
				ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_text"));
		redirectText = findView(TextView.class,
				ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_success_timer_text"));
		tipText = findView(TextView.class,
				ActivityHelper.getIdResId("mTextView_weltatra_act_bind_safe_phone_textview_tip"));
		logoutButton = findView(Button.class, ActivityHelper.getIdResId("weltatra_btn_logout_guest"));
		successButton = findView(Button.class, ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_success"));
		phoneInput = findView(WeltatraGameClearEditText.class,
				ActivityHelper.getIdResId("mAccountView_weltatra_act_bind_safe_phone"));
		codeInput = findView(WeltatraGameClearEditText.class,
				ActivityHelper.getIdResId("mMessageView_weltatra_act_bind_safe_phone_textmessage"));
		passwordInput = findView(WeltatraGameClearEditText.class,
				ActivityHelper.getIdResId("mPasswordView_weltatra_act_bind_safe_phone_password"));
		sendCodeButton = findView(Button.class,
				ActivityHelper.getIdResId("mMessageBtn_weltatra_act_bind_safe_phone_request"));
		confirmButton = findView(Button.class,
				ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_confirm"));
		voiceCodeText = findView(TextView.class,
				ActivityHelper.getIdResId("weltatra_txv_get_yuyin_verify_code"));

		// The screen opens with the bind form visible, the success panel hidden and no tip
		// showing. The nickname comes from AccountManager.
		setTitleText(ActivityHelper.getStringResId("weltatra_title_accountenter"));
		bindPhoneLayout.setVisibility(View.VISIBLE);
		boundPhoneLayout.setVisibility(View.GONE);
		tipText.setVisibility(View.GONE);
		nicknameText.setText(AccountManager.getInstance().getNickname());

		// weltatra_btn_modify_bind_phone has no field but is still registered here and handled in
		// onClick.
		setClickListeners(this, new int[] {
				ActivityHelper.getIdResId("weltatra_txv_get_yuyin_verify_code"),
				ActivityHelper.getIdResId("weltatra_btn_logout_guest"),
				ActivityHelper.getIdResId("mMessageBtn_weltatra_act_bind_safe_phone_request"),
				ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_confirm"),
				ActivityHelper.getIdResId("weltatra_btn_modify_bind_phone")
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (ActivityHelper.getIdResId("mMessageBtn_weltatra_act_bind_safe_phone_request") == id) {
			// The SMS button passes "1" and the voice link passes "2". requestCode compares
			// against these same literals.
			requestCode("1");
		} else if (ActivityHelper.getIdResId("weltatra_txv_get_yuyin_verify_code") == id) {
			requestCode("2");
		} else if (ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_confirm") == id) {
			// The confirm button submits the binding through submitUpgrade, which validates the input
			// first.
			submitUpgrade();
		} else if (ActivityHelper.getIdResId("weltatra_btn_modify_bind_phone") == id) {
			// Opens the account center with the current flag and closes this screen.
			SdkNavigator.openAccountCenter(this, flag, WeltatraGame.getPackageName());
			finish();
		} else if (ActivityHelper.getIdResId("weltatra_btn_logout_guest") == id) {
			SdkNavigator.ensureLoggedIn(
					this, flag, WeltatraGame.getPackageName(),
					ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_logout_success")));
		}
	}

	/**
	 * Every validation failure, network failure and failed server reply on this screen is shown
	 * through here, in the warning color.
	 */
	private void showTip(String text) {
		tipText.setVisibility(View.VISIBLE);
		tipText.setText(text);
		tipText.setTextColor(getResources().getColor(
				ActivityHelper.getColorResId("weltatra_warn_text_color")));
	}

	// type "1" requests an SMS code, "2" a voice code
	private void requestCode(String type) {
		// Only the phone field matters here; the code and password are not needed to ask for a
		// code.
		String mobile = phoneInput.getText().toString().trim();
		if (GeneralUtil.isEmpty(mobile)) {
			showTip(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_hint_phone_num_not_empty")));
			return;
		}
		if (!GeneralUtil.isValidPhone(mobile)) {
			showTip(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_hint_phone_num_format")));
			return;
		}

		// The countdown starts before the network check, so a tap while offline still locks the
		// control. 120000 ms with 1000 ms ticks counts down from about 119 seconds, and then
		// onFinish restores the control.
		if (type == "1") {
			resendTimer = new ResendCodeTimer(120000L, 1000L);
			resendTimer.start();
			// The SMS branch calls the voice timer's onFinish directly so the voice link is
			// re-enabled at once, then cancels it so no later tick disables it again. The voice
			// branch does the same with the SMS timer.
			if (GeneralUtil.isNotNull(voiceTimer)) {
				voiceTimer.onFinish();
				voiceTimer.cancel();
			}
		} else if (type == "2") {
			voiceTimer = new VoiceCodeTimer(120000L, 1000L);
			voiceTimer.start();
			if (GeneralUtil.isNotNull(resendTimer)) {
				resendTimer.onFinish();
				resendTimer.cancel();
			}
		}

		if (NetworkUtil.isNetworkAvailable(this)) {
			ArrayList params = new ArrayList();
			// The number is passed through encryptWithAppKey before it is sent.
			String encodePhone = CodecUtil.encryptWithAppKey(mobile);

			params.add(new BasicNameValuePair("mobile", encodePhone));
			params.add(new BasicNameValuePair("type", type));

			// The signed parameters from RequestParamBuilder go along with mobile and type. Only
			// onResult reports back, as message 125.
			new GetRequestTask(ApiConfig.Urls.phoneCodeUrl, params,
					RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {
				@Override
				public void onError() {
				}

				@Override
				public void onResult(JSONObject jsonObject) {
					Message msg = uiHandler.obtainMessage();
					msg.what = 125;
					msg.obj = jsonObject;
					msg.setData(new Bundle());
					uiHandler.sendMessage(msg);
				}
			});
		} else {
			showTip(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_hint_has_not_network")));
		}
	}

	private void submitUpgrade() {

		// Values are trimmed before the checks, so spaces around the code or password are dropped
		// before hashing and encryption.
		phone = phoneInput.getText().toString().trim();
		messageCode = codeInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();

		if (GeneralUtil.isEmpty(phone)) {
			showTip(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_hint_phone_num_not_empty")));
			return;
		}
		if (!GeneralUtil.isValidPhone(phone)) {
			showTip(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_hint_phone_num_format")));
			return;
		}
		// Checks run in the order phone empty, phone format, password, then code, and only the
		// first failure is shown. For example, if both password and code are blank, only the
		// password hint appears.
		if (GeneralUtil.isEmpty(password)) {
			showTip(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_hint_phone_login_password_not_empty")));
			return;
		}
		if (GeneralUtil.isEmpty(messageCode)) {
			showTip(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_hint_phone_message_text_not_empty")));
			return;
		}
		// The success text is filled in now, with the number masked by maskPhone. It only becomes
		// visible when message 126 reports success and showUpgradeSuccess swaps the panels.
		updateSuccessText.setText(Html.fromHtml(String.format(
				ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_text_update_success")),
				ActivityHelper.maskPhone(phone))));

		if (NetworkUtil.isNetworkAvailable(this)) {
			// 102 shows the progress dialog, 103 dismisses it
			MessageUtil.sendMessage(uiHandler, 102);
			ArrayList params = new ArrayList();
			String encodePhone = CodecUtil.encryptWithAppKey(phone);

			params.add(new BasicNameValuePair("account", encodePhone));
			Log.e("========", CodecUtil.encryptWithAppKey(phone));
			// The password is hashed with lower-case MD5 and that hash is then encrypted with the
			// app key, so the password value sent is the encrypted hash.
			params.add(new BasicNameValuePair("password", CodecUtil
					.encryptWithAppKey(CodecUtil.md5Lower(password))));
			params.add(new BasicNameValuePair("verifycode", CodecUtil.encryptWithAppKey(messageCode)));
			new GetRequestTask(ApiConfig.Urls.bindUrl, params
					, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {
				@Override
				public void onError() {
					// The dialog is dismissed on error as well, so it does not stay open when a
					// bind request fails.
					MessageUtil.sendMessage(uiHandler, 103);
				}

				@Override
				public void onResult(JSONObject jsonObject) {
					// Dismissal is sent before message 126, so the dialog is closed before the
					// result is handled.
					MessageUtil
							.sendMessage(uiHandler, 103);
					Message msg = uiHandler.obtainMessage();
					msg.what = 126;
					msg.obj = jsonObject;
					uiHandler.sendMessage(msg);
				}
			});
		} else {
			showTip(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_hint_has_not_network")));
		}
	}
	/**
	 * Swaps the form for the success panel and starts a 5000 ms timer that ticks every 1000 ms.
	 * The ticks update the countdown label, and when it finishes it redirects.
	 */
	private void showUpgradeSuccess() {
		bindPhoneLayout.setVisibility(View.GONE);
		boundPhoneLayout.setVisibility(View.VISIBLE);
		redirectTimer = new RedirectTimer(5000L, 1000L);
		redirectTimer.start();
	}

	/**
	 * The flags flag_menu and flag_manual_menu give 11 whatever backMessage holds. Any other flag,
	 * including null, gives 13 when backMessage is "1" and 12 otherwise. For example, flag "x"
	 * with the default "0" gives 12.
	 */
	@Override
	int getBackMode() {

		if(!"flag_menu".equals(flag) && !"flag_manual_menu".equals(flag)){
			if ("1".equals(backMessage)) {
				return 13;
			} else {
				return 12;
			}
		}else {
			return 11;
		}

	}

	/**
	 * The same key is read once through getStringExtra and once from the extras bundle. When it is
	 * present, the bundle read runs last and sets backMessage. When it is absent, "0" is kept.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if (GeneralUtil.isNotNull(intent)) {
			if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
				backMessage = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
			}

			Bundle bundle = intent.getExtras();
			if (GeneralUtil.isNotNull(bundle)) {
				if (GeneralUtil.isNotNull(bundle)
						&& bundle.containsKey("APPAAME_BACKSENDMESSAGE")) {
					backMessage = bundle.getString("APPAAME_BACKSENDMESSAGE");
				}
			}
		}
	}

	/**
	 * Created only by showUpgradeSuccess. onDestroy cancels it so a closed screen does not
	 * redirect.
	 */
	class RedirectTimer extends CountDownTimer {
		public RedirectTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			SdkNavigator.openAccountCenter(WeltatraGameUpdateGuestActivity.this, flag, WeltatraGame.getPackageName());
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates the remaining time. For example, 3999 ms shows as 3 in
			// front of the fixed suffix.
			redirectText.setText(millisUntilFinished / 1000 + "后自动跳转");
		}
	}
	/**
	 * Disables the voice link and grays it on every tick, then restores its color, text and
	 * enabled state on finish. requestCode also calls onFinish directly to reset the link early.
	 */
	class VoiceCodeTimer extends CountDownTimer {
		public VoiceCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {
			voiceCodeText.setTextColor(getResources().getColor(
					ActivityHelper.getColorResId("weltatra_notice_text_color")));
			voiceCodeText.setEnabled(true);
			voiceCodeText.setText(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_text_get_yuyin_verify")));
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onTick(long millisUntilFinished) {
			voiceCodeText.setText(millisUntilFinished / 1000
					+ "s后重新语音验证");
			voiceCodeText.setTextColor(getResources().getColor(
					ActivityHelper.getColorResId("weltatra_text_color_normal")));
			voiceCodeText.setEnabled(false);
		}
	}
	/**
	 * Works like VoiceCodeTimer but for the SMS button. It switches background drawables and uses
	 * setClickable rather than setEnabled.
	 */
	class ResendCodeTimer extends CountDownTimer {
		public ResendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {

			sendCodeButton
					.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_get_verify_bg"));
			sendCodeButton.setClickable(true);
			sendCodeButton.setText(ActivityHelper.getString(ActivityHelper
					.getStringResId("weltatra_btn_send_message_verify")));
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onTick(long millisUntilFinished) {
			// The remaining seconds, truncated by integer division, are placed inside a fixed
			// label, so 59500 ms shows 59.
			sendCodeButton.setText("重新发送("
					+ (millisUntilFinished / 1000) + ")");
			sendCodeButton.setBackgroundDrawable(ActivityHelper
					.getDrawableByName("weltatra_conner_btn_get_verify_again_bg"));
			sendCodeButton.setClickable(false);
		}
	}
}
