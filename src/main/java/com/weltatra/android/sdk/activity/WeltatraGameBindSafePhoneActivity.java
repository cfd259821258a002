/*
 * Binds a phone number to the signed-in account using the phone, a password and an SMS code.
 * Typing a valid 11-digit number sends a check request, and its answer enables or disables the
 * send-code and commit buttons. The send-code button starts a 120-second countdown and requests an
 * SMS code. Commit validates all three fields and sends the bind request; on success it saves the
 * number on the last user, logs that user in, broadcasts login success and finishes. Every network
 * callback posts a Message to messageHandler (what 125, 130 or 132), and onMessage applies the
 * result to the views.
 */
package com.weltatra.android.sdk.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiConfig.Urls;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.ApiResult;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask.RequestCallback;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.ProgressHandler.MessageListener;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class WeltatraGameBindSafePhoneActivity extends WeltatraGameBaseActivity {
	public static final String TAG = WeltatraGameBindSafePhoneActivity.class.getSimpleName();

	private EditText phoneInput;
	private EditText passwordInput;
	private EditText messageCodeInput;
	private Button sendCodeButton;
	private TextView messageView;
	private TextView accountView;
	/**
	 * Replaced by a new timer on each SMS request that passes validation with a network available;
	 * onDestroy cancels whichever one was created last.
	 */
	private SendCodeTimer sendCodeTimer;
	private Button commitButton;
	/**
	 * Back-button mode returned by getBackMode. Stays 12 when there is no launching intent;
	 * readBackMode sets 12 or 11 from the intent.
	 */
	private int launchBackMode = 12;// 后退按钮模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_act_bind_safe_phone"));

		// Runs before initViews so launchBackMode already reflects the intent by the time views
		// are built.
		readBackMode();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// sendCodeTimer stays null until the first SMS request. The countdown keeps running while
		// the screen is paused (the user may be reading the SMS) and stops with the screen.
		if (GeneralUtil.isNotNull(sendCodeTimer)) {
			sendCodeTimer.cancel();
		}
	}

	/**
	 * Only the presence of the "BIND_PHONE" extra matters, not its value: present gives 12, absent
	 * gives 11.
	 */
	private void readBackMode() {
		Intent intent = getIntent();
		if (GeneralUtil.isNotNull(intent)) {
			if (intent.hasExtra("BIND_PHONE")) {
				launchBackMode = 12;
			} else {
				launchBackMode = 11;
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		accountView = findView(TextView.class, ActivityHelper.getIdResId("mAccountView_weltatra_act_txv_account"));
		phoneInput = findView(EditText.class, ActivityHelper.getIdResId("mAccountView_weltatra_act_bind_safe_phone"));
		passwordInput = findView(EditText.class, ActivityHelper.getIdResId("mPasswordView_weltatra_act_bind_safe_phone_password"));
		messageCodeInput = findView(EditText.class, ActivityHelper.getIdResId("mMessageView_weltatra_act_bind_safe_phone_textmessage"));
		sendCodeButton = findView(Button.class, ActivityHelper.getIdResId("mMessageBtn_weltatra_act_bind_safe_phone_request"));
		messageView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_textview_retrivepassword_phone"));
		commitButton = findView(Button.class, ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_confirm"));

		// 手机号变化的监听器
		phoneInput.addTextChangedListener(phoneWatcher);

		setTitleText(ActivityHelper.getStringResId("weltatra_title_bind_phone"));

		// Reads the nickname from the user currently held by AccountManager when the screen is
		// built; it is not refreshed later.
		accountView.setText("当前账号："+AccountManager.getInstance().getUserInfo().getNickName());
		// 设置点击事件的监听器
		setClickListeners(this, new int[] { ActivityHelper.getIdResId("mMessageBtn_weltatra_act_bind_safe_phone_request"),
				ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_confirm") });
	}

	// 对点击事件进行处理
	@Override
	public void onClick(View v) {
		super.onClick(v);

		int viewId = v.getId();
		if (ActivityHelper.getIdResId("mMessageBtn_weltatra_act_bind_safe_phone_request") == viewId) {// 发送短信验证码
			// The "1" argument is not read by requestSmsCode.
			requestSmsCode("1");
		} else if (ActivityHelper.getIdResId("mCommitView_weltatra_act_bind_safe_phone_confirm") == viewId) {// 确定按钮
			submitBindPhone();
		}
	}

	// 请求获取短信验证码
	private void requestSmsCode(String type) {
		// Checks run in order (empty, then format), and the first failure shows its hint and stops
		// before the timer or any request starts.
		String mobile = phoneInput.getText().toString().trim();

		if (GeneralUtil.isEmpty(mobile)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_not_empty"));
			return;
		}

		if (!GeneralUtil.isValidPhone(mobile)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_format"));
			return;
		}

		if (NetworkUtil.isNetworkAvailable(this)) {
			// The countdown starts before the request is sent and does not depend on the response.
			// With 120000 ms and 1000 ms ticks, a tick at 119500 ms remaining shows "重新发送(119)"
			// through integer division.
			sendCodeTimer = new SendCodeTimer(120000, 1000);
			sendCodeTimer.start();

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The number is encrypted with the app key; the signed request parameters are built
			// separately and passed as their own argument.
			params.add(new BasicNameValuePair("mobile", CodecUtil.encryptWithAppKey(mobile)));

			new GetRequestTask(Urls.phoneCodeUrl, params, RequestParamBuilder.buildSignedParams(),
					new RequestCallback() {
						@Override
						public void onResult(JSONObject result) {
							Message msg = messageHandler.obtainMessage();
							// Wraps the raw JSON as what 125; the empty bundle carries no data for
							// that branch.
							msg.what = 125;

							msg.obj = result;
							Bundle bundle = new Bundle();

							msg.setData(bundle);
							messageHandler.sendMessage(msg);
						}

						@Override
						public void onError() {

						}
					});
		} else {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	private void submitBindPhone() {
		// Inputs are trimmed, so the 6 to 12 length check below counts characters without
		// surrounding spaces.
		String mobile = phoneInput.getText().toString().trim();
		String messageCode = messageCodeInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();

		if (GeneralUtil.isEmpty(mobile)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_not_empty"));
			return;
		}

		if (!GeneralUtil.isValidPhone(mobile)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_format"));
			return;
		}

		if (GeneralUtil.isEmpty(password)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_text_edt_tip_password"));
			return;
		}

		// Example: "abc12" (5 characters) shows the length hint and sends nothing.
		if ((password.length() < 6) || (password.length() > 12)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_password_length"));
			return;
		}

		if (GeneralUtil.isEmpty(messageCode)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_phone_message_text_not_empty"));
			return;
		}

		if (NetworkUtil.isNetworkAvailable(this)) {
			// 102 is sent before the request and 103 in both callbacks, so every started bind
			// request is paired with a 103 whether it succeeds or fails.
			MessageUtil.sendMessage(messageHandler, 102);

			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", CodecUtil.encryptWithAppKey(mobile)));
			// The password is MD5-hashed to lower-case hex before encryption, so the plain text is
			// never placed in a parameter.
			params.add(new BasicNameValuePair("password", CodecUtil.encryptWithAppKey(CodecUtil.md5Lower(password))));
			params.add(new BasicNameValuePair("verifycode", CodecUtil.encryptWithAppKey(messageCode)));

			new GetRequestTask(Urls.bindPhoneUrl, params, RequestParamBuilder.buildSignedParams(), new RequestCallback() {
				@Override
				public void onResult(final JSONObject result) {
					MessageUtil.sendMessage(messageHandler, 103);

					Message msg = messageHandler.obtainMessage();
					msg.what = 130;

					msg.obj = result;

					Bundle bundle = new Bundle();
					// The submitted number travels under "param1" so the 130 branch stores exactly
					// what was sent, even if the input changes while the request is running.
					bundle.putString("param1", mobile);

					msg.setData(bundle);
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onError() {
					MessageUtil.sendMessage(messageHandler, 103);
				}
			});
		} else {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	// 检查手机是否已经绑定
	private void checkPhoneBound(String username) {
		if (NetworkUtil.isNetworkAvailable(this)) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", CodecUtil.encryptWithAppKey(username)));

			new GetRequestTask(Urls.phoneCheckUrl, params, RequestParamBuilder.buildSignedParams(), new RequestCallback() {
				@Override
				public void onResult(final JSONObject result) {
					Message msg = messageHandler.obtainMessage();
					msg.what = 132;

					msg.obj = result;

					Bundle bundle = new Bundle();

					msg.setData(bundle);
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onError() {
				}
			});
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	/**
	 * Result codes from the phone check, compared in the 132 branch: 2 usable, 3 bound, 4 locked.
	 */
	int statusUsable = 2;
	int statusBound = 3;
	int statusLocked = 4;
	/**
	 * Only onTextChanged does work, so the check runs during the text change itself.
	 */
	TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onPhoneChanged(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 绑定成功后按登录成功通知游戏，并关闭该标识的界面
	 */
	private void onLoginSuccess() {
		// flag identifies which screens should close; the login type sent is LOGINTYPE_EMAIL.
		ActivityHelper.sendLoginSuccessBroadcast(false, WeltatraGameCode.LOGINTYPE_EMAIL, this, flag);
		finish();
	}

	private void onPhoneChanged(CharSequence s) {
		// 手机格式验证判断
		if ((s.toString().length() == 11) && GeneralUtil.isValidPhone(s.toString())) {
			checkPhoneBound(s.toString());
		} else {
			messageView.setText("");
		}

	}

	/**
	 * Built as an instance field, so it exists before onCreate and before any request callback can
	 * post to it.
	 */
	ProgressHandler messageHandler = new ProgressHandler(this, new MessageListener() {
		@Override
		public void onMessage(Message msg) {
			// The description is shown whether or not the request succeeded.
			if (125 == msg.what) {// 获取验证码
				UserInfo result = new UserInfo((JSONObject) msg.obj);
				if (result.isSuccess()) {
					messageView.setText(result.getDesc());
				} else {
					messageView.setText(result.getDesc());
				}

			} else if (126 == msg.what) {// 绑定手机
				UserInfo result = new UserInfo((JSONObject) msg.obj);
				ActivityHelper.showLongToast(result.getDesc());

				if (result.isSuccess()) {
					Intent intent = new Intent();
					WeltatraGameBindSafePhoneActivity.this.setResult(3, intent);
					WeltatraGameBindSafePhoneActivity.this.finish();
				}
			} else if (130 == msg.what) {// 手机绑定直接登陆成功
				UserInfo result = new UserInfo((JSONObject) msg.obj);
				if (result.isSuccess()) {
					// Login type and mobile are set on the last stored user before loginUser, so
					// the saved login record carries the new number.
					UserInfo info = AccountManager.getInstance().loadLastUser();
					info.setLoginType("1");

					// 手机绑定成功后，把绑定的手机号码保存起来
					Bundle bundle = msg.getData();
					if (bundle.containsKey("param1")) {
						info.setMobile(bundle.getString("param1"));
					}
					AccountManager.getInstance().loginUser(info);

					ActivityHelper.showToast(
							ActivityHelper.getStringResId("weltatra_text_bind_successed"));
					onLoginSuccess();
				} else {
					messageView.setText(result.getDesc());
				}
			} else if (132 == msg.what) {// 查询手机是否绑定
				// Parsed as ApiResult rather than UserInfo, because only the result code is read.
				ApiResult result = new ApiResult((JSONObject) msg.obj);
				if (result.getResultCode() == statusUsable) {// 可用
					// The countdown also writes sendCodeButton's clickable state (onTick every
					// second, onFinish at the end), so whichever write comes last decides it.
					sendCodeButton.setClickable(true);
					commitButton.setClickable(true);
					messageView.setText(ActivityHelper.getStringResId("weltatra_btn_goto_bind_useful_phone"));
				} else if (result.getResultCode() == statusBound) {// 已绑定
					sendCodeButton.setClickable(false);
					commitButton.setClickable(false);
					messageView.setText(ActivityHelper.getStringResId("weltatra_btn_goto_bind_usered_phone"));
				} else if (result.getResultCode() == statusLocked) {// 锁定
					sendCodeButton.setClickable(false);
					commitButton.setClickable(false);
					messageView.setText(ActivityHelper.getStringResId("weltatra_btn_goto_bind_usered_phone"));
				} else {
					sendCodeButton.setClickable(true);
					commitButton.setClickable(true);
				}
			}
		}
	});

	// 发送验证码计时器
	class SendCodeTimer extends CountDownTimer {

		/**
		 * @param millisInFuture
		 *            The number of millis in the future from the call to
		 *            {@link #start()} until the countdown is done and
		 *            {@link #onFinish()} is called.
		 * @param countDownInterval
		 *            The interval along the way to receive {@link #onTick(long)}
		 *            callbacks.
		 */
		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the normal background, the clickable state and the label once the 120
			// seconds have passed.
			sendCodeButton
					.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_btn_get_verify_bg"));
			sendCodeButton.setClickable(true);
			sendCodeButton.setText(
					ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_btn_send_message_verify")));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setText("重新发送(" + millisUntilFinished / 1000 + ")");
			sendCodeButton.setBackgroundDrawable(
					ActivityHelper.getDrawableByName("weltatra_conner_btn_get_verify_again_bg"));
			// Re-applied on every tick, so the button stays locked for the whole countdown even if
			// the 132 branch enabled it.
			sendCodeButton.setClickable(false);
		}

	}


	@Override
	int getBackMode() {
		//// 获取后退按钮模式
		return launchBackMode;
	}

	@Override
	int getRightMode() {
		return 22;
	}

}
