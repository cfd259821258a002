/*
 * Forgot-password entry screen where the user types a phone number or username. Next hides the
 * keyboard and asks the server for the account type; the reply returns through messageHandler as
 * what 125. With result code 1, bind status "1" opens the password-retrieval screen and finishes,
 * "0" shows the description, and "2" swaps the verify layout for the unbound layout. Other result
 * codes show the description. The login link, shown only when no user is logged in, returns result
 * code 4 to the caller; the customer-service button opens a web page.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.config.ApiConfig.Urls;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask.RequestCallback;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.http.ProgressHandler.MessageListener;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.CodecUtil;
import com.weltatra.android.sdk.util.KeyboardUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;
import com.weltatra.android.sdk.widget.WeltatraGameClearEditText;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class WeltatraGameForgetPasswordActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
	public static final String TAG = WeltatraGameForgetPasswordActivity.class.getSimpleName();
	// 验证账户的布局
	LinearLayout verifyLayout;
	// 未绑定账户的布局
	LinearLayout unboundLayout;
	// 输入手机号或用户名的输入框
	WeltatraGameClearEditText accountInput;
	// 下一步的操作按钮
	Button nextButton;
	// 联系客服的按钮
	Button kefuButton;
	TextView loginLinkView;

	/**
	 * Created with the instance, so it exists before onCreate and before any callback can post
	 * what 125.
	 */
	ProgressHandler messageHandler = new ProgressHandler(this, new MessageListener() {
		@Override
		public void onMessage(Message msg) {
			// 125 carries the account-type response from queryAccountType.
			if (125 == msg.what) {
				UserInfo result = new UserInfo((JSONObject) msg.obj);
				if (result.getResultCode() == 1) {
					// A bind status other than "1", "0" or "2" leaves the screen unchanged.
					if (result.getBindStatus().equals("1")) {
						Intent intent = new Intent(WeltatraGameForgetPasswordActivity.this,
								WeltatraGameRetrievePasswordActivity.class);
						// The retrieval screen is started without extras, and this screen finishes
						// so Back does not return to it.
						WeltatraGameForgetPasswordActivity.this.startActivity(intent);
						WeltatraGameForgetPasswordActivity.this.finish();
					} else if (result.getBindStatus().equals("0")) {
						ActivityHelper.showToast(result.getDesc());
					} else if (result.getBindStatus().equals("2")) {
						showUnboundLayout();
					}
				} else {
					ActivityHelper.showToast(result.getDesc());
				}
			}
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_act_forget_password"));
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();

		setTitleText(ActivityHelper.getStringResId("weltatra_text_forget_code"));
		bindViews();
		// The three listed ids route their clicks to onClick below.
		setClickListeners(this, new int[] { ActivityHelper.getIdResId("weltatra_forget_act_btn_do_next_step"),
				ActivityHelper.getIdResId("weltatra_forget_act_goto_login_by_phone"),
				ActivityHelper.getIdResId("weltatra_forget_act_btn_to_kefu") });
	}

	/**
	 * Hides the keyboard and queries the account type. An empty entry after trim returns without
	 * sending or showing anything.
	 */
	private void queryAccountType() {
		KeyboardUtil.hideKeyboard(this);

		final String account = accountInput.getText().toString().trim();
		if (account.isEmpty()) {
			return;
		}

		if (NetworkUtil.isNetworkAvailable(this)) {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// The account is encrypted with the app key, and signed parameters are passed
			// separately; a failed request changes nothing on screen.
			params.add(new BasicNameValuePair("account", CodecUtil.encryptWithAppKey(account)));
			new GetRequestTask(Urls.accountTypeUrl, params,
					RequestParamBuilder.buildSignedParams(), new RequestCallback() {
				@Override
				public void onResult(final JSONObject result) {
					Message msg = messageHandler.obtainMessage();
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
			ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (ActivityHelper.getIdResId("weltatra_forget_act_btn_do_next_step") == v.getId()) {// 下一步操作
			// 查询账号并执行后续操作
			queryAccountType();
		} else if (v.getId() == ActivityHelper.getIdResId("weltatra_forget_act_goto_login_by_phone")) {// 跳转到登陆界面
			// Result code 4 with extra "login" is how the caller learns the user chose to log in;
			// WeltatraGameChangePasswordActivity opens this screen with request code 4.
			Intent intent = new Intent();
			intent.putExtra("login", "login");
			this.setResult(4, intent);
			this.finish();
		} else if (v.getId() == ActivityHelper.getIdResId("weltatra_forget_act_btn_to_kefu")) {// 联系客服
			// The page is titled "在线客服" and loads Urls.accountRetrieveUrl.
			SdkNavigator.openWebPage(this, "在线客服",
					Urls.accountRetrieveUrl, null,
					"3");
		}
	}

	/**
	 * 隐藏验证账户的布局，显示未绑定账户的布局
	 */
	private void showUnboundLayout() {
		// Hides the verify layout and shows the unbound one; nothing here switches back, so the
		// swap lasts while this screen is open.
		verifyLayout.setVisibility(View.GONE);
		unboundLayout.setVisibility(View.VISIBLE);
	}

	private void bindViews() {
		verifyLayout = findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_forget_act_lin_verify_account"));
		unboundLayout = findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_forget_act_lin_nubind_account"));
		accountInput = findView(WeltatraGameClearEditText.class, ActivityHelper.getIdResId("weltatra_forget_act_edt_input_phone_or_name"));
		nextButton = findView(Button.class, ActivityHelper.getIdResId("weltatra_forget_act_btn_do_next_step"));
		kefuButton = findView(Button.class, ActivityHelper.getIdResId("weltatra_forget_act_btn_to_kefu"));
		loginLinkView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_forget_act_goto_login_by_phone"));
		// Visibility is decided once, when the views are bound, from the login state at that
		// moment.
		if (WeltatraGame.getInstance().isLogined()) {
			loginLinkView.setVisibility(View.GONE);
		} else {
			loginLinkView.setVisibility(View.VISIBLE);
		}
	}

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
