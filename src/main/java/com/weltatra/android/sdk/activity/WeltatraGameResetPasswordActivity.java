/*
 * Final step of password recovery. It takes the mobile number verified by the previous screen from
 * the intent, checks the two password fields locally, and sends the new password to the server.
 * The request runs through GetRequestTask, and its callback posts messages to the ProgressHandler.
 * On result code 1 the handler shows a toast and closes the screen; otherwise it puts the server's
 * description in hintView. readMobileExtra runs before initViews because resetPassword later reads
 * the mobile field it sets.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.ApiResult;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.ArrayList;
import org.apache.http.NameValuePair;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameResetPasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
    public static final String TAG = WeltatraGameResetPasswordActivity.class.getSimpleName();

    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    private Button submitButton;
    private TextView hintView;
    private String mobile;

    /**
     * Only message 106 is handled here; it carries the server JSON in msg.obj, which is wrapped in
     * ApiResult.
     */
    ProgressHandler handler = new ProgressHandler(this, new ProgressHandler.MessageListener() {
	@Override
	public void onMessage(Message msg) {
	    if (106 == msg.what) {
		ApiResult result = new ApiResult((JSONObject) msg.obj);
		// Any code other than 1 keeps the screen open with the server's text, so the user can
		// correct and resubmit.
		if (result.getResultCode() == 1) {
		    ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_please_login_afterresetpassword"));
		    finish();
		} else {
		    hintView.setText(result.getDesc());
		}
	    }
	}
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("weltatra_act_reset_password"));
	readMobileExtra();
	initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
	setTitleText(ActivityHelper.getStringResId("weltatra_title_reset_password"));
	newPasswordEdit = findView(EditText.class, ActivityHelper.getIdResId("mNewPasswordView_weltatra_act_reset_password"));
	confirmPasswordEdit = findView(EditText.class, ActivityHelper.getIdResId("mNewPasswordView_weltatra_act_sure_reset_password"));
	submitButton = findView(Button.class, ActivityHelper.getIdResId("mSubmitView_weltatra_act_reset_password"));
	hintView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_textview_retrivepassword_phone"));
	submitButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		submitNewPassword();
	    }
	});

    }

    @Override
    int getBackMode() {
	return 12;
    }

    @Override
    int getRightMode() {
	return 22;
    }

    // Reads the verified mobile number passed in by the previous screen
    public void readMobileExtra() {
	Intent intent = this.getIntent();
	// If the extra is missing, mobile stays null and only a toast warns; the screen is not closed.
	if (GeneralUtil.isNotNull(intent)) {
	    if (intent.hasExtra("mobile")) {
		mobile = intent.getStringExtra("mobile");
	    } else {
		ActivityHelper.showToast("参数错误，请返回重新验证手机号码！");
	    }
	}
    }

    // Validates the entered passwords and submits the reset
    public void submitNewPassword() {
	String newPassword = newPasswordEdit.getText().toString().trim();
	String confirmPassword = confirmPasswordEdit.getText().toString().trim();
	// Empty fields return silently, with no hint, and nothing is sent.
	if (newPassword.equals("") || confirmPassword.equals(""))
	    return;
	// Length is checked after trimming and is inclusive from 6 to 12. "abc12" (5) is rejected,
	// "abc123" (6) passes, a 12-character password passes, and 13 characters fail.
	if (newPassword.length() < 6 || newPassword.length() > 12) {
	    hintView.setText(ActivityHelper.getStringResId("weltatra_hint_password_length"));
	    return;
	}
	if (GeneralUtil.containsChinese(newPassword)) {
	    hintView.setText(ActivityHelper.getStringResId("weltatra_hint_password_unchinese"));
	    return;
	}
	// Length and character checks run only on the new password; the confirmation then has to match
	// it exactly.
	if (!newPassword.equals(confirmPassword)) {
	    hintView.setText(ActivityHelper.getStringResId("weltatra_hint_password_new_no_equals_affirm"));
	    return;
	}
	resetPassword(mobile, newPassword);
    }

    private void resetPassword(final String mobile, final String newPassword) {
	// 102 is posted before the request starts; 103 follows on both the result and the error path.
	MessageUtil.sendMessage(handler, 102);
	ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
	list.add(new BasicNameValuePair("v", "3"));
	list.add(new BasicNameValuePair("mobile", CodecUtil.encryptWithAppKey(mobile)));
	// The password is never sent as typed. It is first hashed to lowercase MD5, and the hash is
	// then encrypted with the app key, like the mobile number above.
	list.add(new BasicNameValuePair("password", CodecUtil.encryptWithAppKey(CodecUtil.md5Lower(newPassword))));

	new GetRequestTask(ApiConfig.Urls.repwdUrl, list, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {
	    @Override
	    public void onResult(JSONObject json) {
		MessageUtil.sendMessage(handler, 103);
		Message msg = handler.obtainMessage();
		msg.what = 106;
		msg.obj = json;
		// The JSON goes through a 106 message so the ApiResult handling runs in the handler and
		// not in the request callback.
		handler.sendMessage(msg);
	    }

	    @Override
	    public void onError() {
		// No 106 message is posted on error, so hintView keeps whatever it showed before.
		MessageUtil.sendMessage(handler, 103);
	    }
	});
    }

}
