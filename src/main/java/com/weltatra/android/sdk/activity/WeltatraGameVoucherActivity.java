/*
 * Hosts the payment web page in the base web activity's WebView and reports its outcome. onCreate
 * reads the intent extras before initViews, because initViews uses payType, payUrl, goodsId and
 * cpOrderId to choose the page. For game_type, goodsid, cp_order_id and the account sign are
 * appended to the pay URL; any other type loads the fixed niuPayUrl. The page calls pay_result
 * through the local_obj interface, which opens the result screen, broadcasts the outcome under the
 * current flag and closes this activity.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;

/**
 * 支付中心：game_type 打开游戏商品的支付页，nnb_type 打开平台币充值页。
 * 页面通过 local_obj.pay_result(type, reason) 报告结果（1 已支付，0 未支付）。
 */
public class WeltatraGameVoucherActivity extends WeltatraGameBaseWebActivity {

	String payUrl = "";
	String payType = "";
	String goodsId = "";
	String cpOrderId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_act_showwebview_menu"));
		readIntentExtras();
		initViews();
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		// payUrl falls back to "" when isNotNull rejects the extra, so Uri.parse gets a string;
		// the other three extras are kept as given, possibly null.
		payUrl = GeneralUtil.isNotNull(intent.getStringExtra("NNPAYURL")) ? intent.getStringExtra("NNPAYURL") : "";
		payType = intent.getStringExtra("WELTATRA_TYPE");
		goodsId = intent.getStringExtra("goodsid");
		cpOrderId = intent.getStringExtra("cp_order_id");
	}

	@Override
	protected void initViews() {
		super.initViews();
		findView(View.class, ActivityHelper.getIdResId("weltatra_web_text_version")).setVisibility(View.GONE);
		getWebView().getSettings().setJavaScriptEnabled(true);
		getWebView().setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitleText(title);
				super.onReceivedTitle(view, title);
			}
		});
		// Registers this activity under local_obj, so script in the loaded page can call
		// pay_result.
		getWebView().addJavascriptInterface(this, "local_obj");

		if ("game_type".equals(payType)) {
			String sign = AccountManager.getInstance().getSign();
			String url = Uri.parse(payUrl).buildUpon().appendQueryParameter("goodsid", goodsId)
					.appendQueryParameter("cp_order_id", cpOrderId)
					.appendQueryParameter("sign", GeneralUtil.isNotNull(sign) ? sign : "").build()
					.toString();
			getWebView().loadUrl(url, getRequestHeaders());
		} else {
			getWebView().loadUrl(ApiConfig.Urls.niuPayUrl, getRequestHeaders());
		}
	}

	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient();
	}

	/**
	 * 支付页面回调支付结果
	 * 
	 * @param type
	 *            1 已支付，0 未支付
	 * @param reason
	 *            说明
	 */
	@JavascriptInterface
	public void pay_result(int type, String reason) {
		// Opens the result screen before finishing, and forwards screenOrientation and flag so
		// that screen matches this one.
		Intent intent = new Intent(this, WeltatraGameVoucherResultActivity.class);
		intent.putExtra("WELTATRA_TYPE", type);
		intent.putExtra("APPAAME_BACKSENDMESSAGE", reason);
		intent.putExtra("APPAAME_SCREEN_ORIENTATION", screenOrientation);
		intent.putExtra("APPAAME_flag", flag);
		startActivity(intent);
		// Type 1 broadcasts PAYCOMPLETE and any other value FAIL, both with PAYTYPE_WAP.
		ActivityHelper.sendBroadcast(flag, 1 == type ? WeltatraGameCode.PAYCOMPLETE : WeltatraGameCode.FAIL, WeltatraGameCode.PAYTYPE_WAP, this);
		finish();
	}

	/**
	 * The two menu flags give 11. The package-prefixed voucher-center and close-menu actions give
	 * 13. Anything else gives 12, including a null flag, because each literal is compared against
	 * flag and not the other way round.
	 */
	@Override
	int getBackMode() {
		if ("flag_menu".equals(this.flag) || "flag_manual_menu".equals(this.flag)) {
			return 11;
		} else if (getPackageName().concat("_WELTATRA_ACTION_VOUCHERCENTER").equals(this.flag)
				|| getPackageName().concat("_WELTATRA_ACTION_CLOSEACTIVITY_MENU").equals(this.flag)) {
			return 13;
		}
		return 12;
	}
}
