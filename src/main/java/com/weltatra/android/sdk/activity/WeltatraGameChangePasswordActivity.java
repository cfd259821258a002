/*
 * Changes the login password. Submit checks the old, new and confirm entries, then posts both
 * passwords MD5-hashed and encrypted. A reply with result code 1 goes to
 * SdkNavigator.ensureLoggedIn with a logout action and a success text, and the screen finishes;
 * any other code shows the server's description. The forget-password link opens
 * WeltatraGameForgetPasswordActivity for a result with request code 4. The network reply returns
 * through messageHandler as what 106.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.config.ApiConfig.Urls;
import com.weltatra.android.sdk.data.ApiResult;
import com.weltatra.android.sdk.http.PostRequestTask;
import com.weltatra.android.sdk.http.HttpTask.RequestCallback;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.ProgressHandler.MessageListener;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameChangePasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
	public static final String TAG = WeltatraGameChangePasswordActivity.class.getSimpleName();
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private Button submitButton;
	private TextView messageView;
	private TextView forgetPasswordLink;
	/**
	 * Set from the "mobile" intent extra; null when the extra is absent.
	 */
	private String mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_act_change_password"));
		// Reads the extra before initViews, so it is available once the click handlers are wired.
		readMobileExtra();
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();

		setTitleText(ActivityHelper.getStringResId("weltatra_text_change_login_password"));
		oldPasswordInput = findView(EditText.class, ActivityHelper.getIdResId("mNewPasswordView_weltatra_act_old_password"));
		newPasswordInput = findView(EditText.class, ActivityHelper.getIdResId("mNewPasswordView_weltatra_act_reset_password"));
		confirmPasswordInput = findView(EditText.class, ActivityHelper.getIdResId("mNewPasswordView_weltatra_act_sure_reset_password"));
		submitButton = findView(Button.class, ActivityHelper.getIdResId("mSubmitView_weltatra_act_reset_password"));
		messageView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_textview_retrivepassword_phone"));
		forgetPasswordLink = findView(TextView.class, ActivityHelper.getIdResId("weltatra_textview_forget_pwd"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 修改密码
				submitPasswordChange();
			}
		});
		forgetPasswordLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 忘记密码
				openForgetPassword();
			}
		});
	}

	public void readMobileExtra() {
		Intent intent = getIntent();
		mobile = intent.getStringExtra("mobile");
	}

	/**
	 * Any empty field returns silently with no message. Length is then checked on the old and new
	 * passwords only; the confirm entry is covered by the equality check.
	 */
	public void submitPasswordChange() {
		String oldPassword = oldPasswordInput.getText().toString().trim();
		String newPassword = newPasswordInput.getText().toString().trim();
		String confirmPassword = confirmPasswordInput.getText().toString().trim();

		if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")) {
			return;
		}

		// Example: an old password "abc" (3 characters) shows the length hint and nothing is sent.
		if ((oldPassword.length() < 6) || (oldPassword.length() > 12)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_password_length"));
			return;
		}

		if ((newPassword.length() < 6) || (newPassword.length() > 12)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_password_length"));
			return;
		}

		// Only the new password is checked for Chinese characters; the old one is sent as typed.
		if (GeneralUtil.containsChinese(newPassword)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_password_unchinese"));
			return;
		}

		if (!newPassword.equals(confirmPassword)) {
			messageView.setText(ActivityHelper.getStringResId("weltatra_hint_password_new_no_equals_affirm"));
			return;
		}

		sendPasswordChange(oldPassword, newPassword);
	}

	private void openForgetPassword() {
		Bundle bundle = new Bundle();
		bundle.putInt("APPAAME_SCREEN_ORIENTATION", screenOrientation);
		// Passes the current orientation, title value 12 and flag. The opened screen's login link
		// returns result code 4 with a "login" extra.
		bundle.putInt("APPAAME_title", 12);
		bundle.putString("APPAAME_flag", flag);

		Intent intent = new Intent(this, WeltatraGameForgetPasswordActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 4);
	}

	private void sendPasswordChange(final String oldPassword, final String newPassword) {
		// 102 is sent before the request and 103 in both callbacks, so every request is paired
		// with a 103 on success or failure.
		MessageUtil.sendMessage(messageHandler, 102);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// Both passwords are MD5-hashed to lower-case hex, then signed. The mobile read in
		// readMobileExtra is not sent.
		params.add(new BasicNameValuePair("oldpassword", CodecUtil.encryptWithAppKey(CodecUtil.md5Lower(oldPassword))));
		params.add(new BasicNameValuePair("newpassword", CodecUtil.encryptWithAppKey(CodecUtil.md5Lower(newPassword))));
		new PostRequestTask(Urls.editPwdUrl, params, RequestParamBuilder.buildSignedParams(), new RequestCallback() {
			@Override
			public void onResult(final JSONObject result) {
				MessageUtil.sendMessage(messageHandler, 103);

				Message msg = messageHandler.obtainMessage();
				msg.what = 106;
				msg.obj = result;
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onError() {
				MessageUtil.sendMessage(messageHandler, 103);
			}
		});

	}

	ProgressHandler messageHandler = new ProgressHandler(this, new MessageListener() {
		@Override
		public void onMessage(Message msg) {
			if (106 == msg.what) {
				ApiResult result = new ApiResult((JSONObject) msg.obj);

				// Only result code 1 counts as success; any other code keeps the screen open and
				// shows the description.
				if (result.getResultCode() == 1) {
					// The action is this app's package name plus a fixed suffix, e.g.
					// "com.example.game" gives "com.example.game_WELTATRA_ACTION_LOGOUT".
					String logoutAction = getPackageName().concat("_WELTATRA_ACTION_LOGOUT");
					SdkNavigator.ensureLoggedIn(WeltatraGameChangePasswordActivity.this,
							logoutAction, WeltatraGame.getPackageName(),
						ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_hint_password_change_success")));
					// Finishes after ensureLoggedIn has been called, so that call receives this
					// activity as a live context.
					finish();
				} else {
					messageView.setText(result.getDesc());
				}
			}
		}
	});

	@Override
	int getBackMode() {
		//// 获取后退按钮模式
		return 12;
	}

	@Override
	int getRightMode() {
		return 22;
	}

}
