/*
 * First step of password recovery. The user enters a phone number, requests an SMS code, and
 * submits the code so the server can check it against that number. Both requests go through
 * GetRequestTask and report back as handler messages. Message 125 answers the SMS request and only
 * shows the server's text on failure. Message 106 answers the check and, on result code 1, opens
 * the reset screen with the verified number and closes this one. A SendCodeTimer started by the
 * send button locks that button for two minutes, and onDestroy cancels it.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.ApiResult;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.KeyboardUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;
import org.apache.http.NameValuePair;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameRetrievePasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
	public static final String TAG = WeltatraGameRetrievePasswordActivity.class.getSimpleName();
	private String hintColor = "#D5D5D5";
	private SendCodeTimer timer;
	private TextView tipView;
	private WeltatraGameClearEditText phoneEdit;
	private WeltatraGameClearEditText codeEdit;
	private Button sendCodeButton;
	private Button submitButton;
	/**
	 * Passed unchanged to the reset screen as APPAAME_title.
	 */
	private int title = 0;

	/**
	 * Holds the number last read from phoneEdit by either the send path or the submit path.
	 */
	String phone = "";
	String verifyCode = "";
	
	ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
		@Override
		public void onMessage(Message msg) {
			if (125 == msg.what) {
				UserInfo ui = new UserInfo((JSONObject) msg.obj);
				// A successful SMS request changes nothing on screen; only a failure puts the
				// description into tipView.
				if (!ui.isSuccess()) {
					tipView.setText(ui.getDesc());
				}
			} 
			if (106 == msg.what) {
				ApiResult result = new ApiResult((JSONObject) msg.obj);
				if (result.getResultCode() == 1) {
					// The number comes from the message data attached when the check was sent, not
					// from phoneEdit. An edit made while waiting therefore does not change which
					// number is reset.
					String mobile = msg.getData().getString("param1");
					Intent intent = new Intent(WeltatraGameRetrievePasswordActivity.this, WeltatraGameResetPasswordActivity.class);
					intent.putExtra("mobile", mobile);
					intent.putExtra("APPAAME_title", title);
					startActivity(intent);
					finish();
				} else {
					tipView.setText(result.getDesc());
				}
			} 
			if (111 == msg.what) {
				String mobile = msg.getData().getString("param1");
				Intent intent = new Intent(WeltatraGameRetrievePasswordActivity.this, WeltatraGameResetPasswordActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("APPAAME_title", title);
				startActivity(intent);
				finish();
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_act_retrieve_password"));
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops later onTick and onFinish calls from touching sendCodeButton after the
		// activity is gone.
		if (GeneralUtil.isNotNull(timer)) {
			timer.cancel();
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		bindViews();
		setTitleText(ActivityHelper.getStringResId("weltatra_title_reset_password"));
		setClickListeners(this,
						ActivityHelper.getIdResId("mMessageBtn_weltatra_act_retrieve_textmessage"),
						ActivityHelper.getIdResId("mSubmitView_weltatra_act_retrieve_password")
					    );
	}

	// Validates the phone number and code, then checks them with the server
	private void submitVerifyCode() {
		KeyboardUtil.hideKeyboard(this);
		if (NetworkUtil.isNetworkAvailable(this)) {
			phone = phoneEdit.getText().toString().trim();
			String code = codeEdit.getText().toString().trim();
			// The network check comes first, so without a network only that message appears even
			// when the fields are empty. With a network, empty fields return silently.
			if (phone.equals("") || code.equals("")) {
				return;
			}
			if (!GeneralUtil.isValidPhone(phone)) {
				tipView.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_format"));
			} else {
				checkVerifyCode(phone, code);
			}
		} else {
			tipView.setText(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	/**
	 * 根据用户的手机信息，发送短信校验
	 * 
	 * @param resend "1" starts the resend countdown
	 */
	private void requestSmsCode(String resend) {
		phone = phoneEdit.getText().toString().trim();
		if (phone.equals("")) {
			return;
		}
		if(!GeneralUtil.isValidPhone(phone)){
			tipView.setText(ActivityHelper.getStringResId("weltatra_hint_phone_num_format"));
			return ;
		}
		if (NetworkUtil.isNetworkAvailable(this)) {// 网络可用
			// The timer is created before the request is sent, so the button locks even if the
			// request later fails.
			if (resend == "1") {// 说明是重新发送
				// 120000 ms counted in 1000 ms steps gives two minutes. onTick shows whole seconds
				// left; for example, 45300 ms displays as 45.
				timer = new SendCodeTimer(120000, 1000);
				timer.start();
			}
			ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("mobile",CodecUtil.encryptWithAppKey(phone)));

			new GetRequestTask(ApiConfig.Urls.phoneCodeUrl, list, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {
				@Override
				public void onResult(JSONObject json) {
					Message msg = handler.obtainMessage();
					msg.what = 125;
					msg.obj = json;
					msg.setData(new Bundle());
					handler.sendMessage(msg);
				}
				@Override
				public void onError() {
				}
			});
		} else {// 网络无连接
			tipView.setText(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	/**
	 * 检测手机号码和验证码是否匹配
	 * 
	 */
	private void checkVerifyCode(final String mobile, String verifyCode) {
		MessageUtil.sendMessage(handler, 102);
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("mobile",CodecUtil.encryptWithAppKey(mobile)));
		list.add(new BasicNameValuePair("verifycode", CodecUtil.encryptWithAppKey(verifyCode)));
		list.add(new BasicNameValuePair("checkuser", "1"));
		new GetRequestTask(ApiConfig.Urls.verifyPhoneUrl, list, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {

			@Override
			public void onResult(JSONObject json) {
				// 103 is posted before the 106 result, pairing with the 102 sent above. On error
				// only 103 is posted and tipView is left unchanged.
				MessageUtil.sendMessage(handler, 103);
				Message msg = handler.obtainMessage();
				msg.what = 106;
				msg.obj = json;
				Bundle b = new Bundle();
				// The checked number travels in the message data under param1, where the 106
				// branch reads it back.
				b.putString("param1", mobile);
				msg.setData(b);
				handler.sendMessage(msg);
			}

			@Override
			public void onError() {
				MessageUtil.sendMessage(handler, 103);
			}

		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (ActivityHelper.getIdResId("mSubmitView_weltatra_act_retrieve_password") == v.getId()) {
			submitVerifyCode();
		} else if (v.getId() == ActivityHelper.getIdResId("mMessageBtn_weltatra_act_retrieve_textmessage")) {
			requestSmsCode("1");
		}
	}

	@Override
	int getBackMode() {
		return 12;
	}

	@Override
	int getRightMode() {
		return 22;
	}

	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra2_login_btn_force_bg"));
			// The button is unlocked and its label restored only after the full countdown has run
			// out.
			sendCodeButton.setClickable(true);
			sendCodeButton.setText(ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_btn_send_message_verify")));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setText("重新发送" + millisUntilFinished / 1000 + "秒");
			sendCodeButton.setBackgroundDrawable(ActivityHelper.getDrawableByName("weltatra_conner_btn_get_verify_again_bg"));
			// Each tick disables the button again. CountDownTimer ticks once right after start, so
			// the button locks at once and a second press cannot start another timer while one is
			// running.
			sendCodeButton.setClickable(false);
		}

	}

	private void bindViews() {
		tipView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_act_txv_retrieve_pwd_tip"));
		phoneEdit = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("mAccountView_weltatra_act_retrieve_password_phone"));
		codeEdit = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("mMessageView_weltatra_act_retrieve_textmessage"));
		sendCodeButton = findView(Button.class, ActivityHelper.getIdResId("mMessageBtn_weltatra_act_retrieve_textmessage"));
		submitButton = findView(Button.class, ActivityHelper.getIdResId("mSubmitView_weltatra_act_retrieve_password"));
	}

}
