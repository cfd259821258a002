/*
 * Shows a notice page from the server in a WebView, with the page's own title in titleView. The
 * view is set up in initViews and the notice is loaded only when a network is available. Any link
 * clicked inside the page is handed to an external viewer, so the WebView stays on the notice.
 * Back is swallowed, which leaves the close button as the only way out. That button sends an
 * init-complete broadcast and then finishes.
 */
package com.weltatra.android.sdk.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.NetworkUtil;

public class WeltatraGameNoticeActivity extends WeltatraGameBaseWebActivity{
	public static final String TAG = WeltatraGameNoticeActivity.class.getSimpleName();
	
	ImageButton closeButton;
	TextView titleView;
	
	/**
	 * Copies each page's title into titleView; bindViews runs before the page is requested, so
	 * titleView is bound by the time a title arrives.
	 */
	WebChromeClient chromeClient = new WebChromeClient(){
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleView.setText(title);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityHelper.getLayoutResId("weltatra_view_notice"));
		initViews();
	}

	@Override
	protected void initViews() {
		webView = findViewByName(WebView.class, "weltatra_web_container");
		if(GeneralUtil.isNotNull(webView)){
			webView.requestFocus();
			webView.getSettings().setUseWideViewPort(true);
			// With caching off, each opening fetches the notice again instead of showing an
			// earlier copy.
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setWebViewClient(createWebViewClient());
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		}
		
		webView.setWebChromeClient(chromeClient);
		bindViews();
		// Without a network only a toast is shown and the page stays empty. The close button still
		// works, because its listener is set below either way.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
		} else {
			getWebView().loadUrl(ApiConfig.Urls.noticeUrl, getRequestHeaders());
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The action is the host package name plus a fixed suffix; for example,
				// com.example.game gives com.example.game_WELTATRA_ACTION_INIT. It is sent before
				// finish, so this broadcast is the last thing the notice does.
				ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_WELTATRA_ACTION_INIT"), WeltatraGameCode.INITCOMPLETE, WeltatraGameNoticeActivity.this);
				
				finish();
			}
		});
	}
	
	// Links clicked in the notice open in an external viewer
	@Override
	protected WebViewClient createWebViewClient() {
		return new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				Intent intent  = new Intent(Intent.ACTION_VIEW,uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// 没有能打开该链接的应用
					e.printStackTrace();
				}
				// Returning true keeps the WebView from navigating by itself. If no app can open
				// the link, the exception is only logged and the click has no visible effect.
				return true;
			}
		};
	}
	
	private void bindViews(){
		closeButton = (ImageButton) findViewById(ActivityHelper.getIdResId("mCloseView_weltatra_view_notice"));
		titleView = (TextView) findViewById(ActivityHelper.getIdResId("mTitleView_weltatra_view_notice"));
	}

	// Back is ignored; the notice is closed with the close button
	@Override
	public void onBackPressed() {

	}
}
