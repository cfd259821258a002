/*
 * Binds a microblog account through a web page. onCreate reads the weibo type, then initViews
 * loads the bind URL with a signed header. After each page finishes, injected JavaScript reads the
 * hidden result fields and calls the local_obj bridge, which forwards to onBindResult. A result
 * counts only while a platform page is showing; success returns the user JSON to the caller as the
 * activity result.
 */
package com.weltatra.android.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameBindBlogJavascriptLocalObj;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.PayloadCodec;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定微博账号
 */
public class WeltatraGameBindBlogActivity extends WeltatraGameBaseActivity {
    private static final String TAG = WeltatraGameBindBlogActivity.class.getSimpleName();

	private WebView webView;
	private ProgressBar progressBar;
    private Map<String, String> headers;
    /**
     * Volatile because page callbacks write it and the JavaScript bridge callback, which runs on a
     * WebView background thread, reads it.
     */
    private volatile boolean onPlatformPage = false;
    /**
     * 1 selects the Sina title; any other value selects the QQ title. Both values are sent in the
     * URL as mode and bindtype.
     */
    int weiboType = 0;
    int bindType = 1;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("weltatra_act_bind_blog"));
	
        readWeiboType();
		
        initViews();
    }
    
    @Override
    protected void initViews() {
    	super.initViews();
    	setTitleText(1 == weiboType ? getString(ActivityHelper.getStringResId("weltatra_hint_bindblog_sina")) 
								:getString(ActivityHelper.getStringResId("weltatra_hint_bindblog_qq")) );
    	progressBar = findViewByName(ProgressBar.class, "weltatra_pgb_loading");
    	
    	initWebView();
        
       // Without a network only a toast appears and no page is loaded.
       if(!NetworkUtil.isNetworkAvailable(this)){
			ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network") );
		}else{
			url = String.format("%s?v=%s&mode=%d&access=2&pid=%d&bindtype=%s", ApiConfig.Urls.bindBlogUrl, "3", weiboType, AccountManager.getInstance().getAppId(), bindType);
			webView.loadUrl(url, getHeaders());
		}
    }
    
    /**
     * Status "1" with a non-empty user object puts it as "json" into the launching intent, returns
     * RESULT_OK and finishes. Status "-1" shows the server message and finishes. Other statuses do
     * nothing. An unparsable result goes to onBackPressed, which in mode 12 finishes with
     * RESULT_OK and no "json" extra.
     */
    protected void onBindResult(String result, String json) {
		// 只接受平台页面交回的结果
		if (!onPlatformPage) {
			return;
		}
		Intent data = getIntent();
		JSONObject obj = PayloadCodec.parseJsonDefault(result);
		if(GeneralUtil.isNotEmpty(obj)) {
			String status = obj.optString("status");
			if("1".equals(status)) {
				JSONObject userJson = PayloadCodec.parseJsonDefault(json);
				if (GeneralUtil.isNotEmpty(userJson)) {
					data.putExtra("json", userJson.toString());
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			} else if("-1".equals(status)) {// 此处是已经绑定过别的账号
				String msg = obj.optString("msg");
				ActivityHelper.showToast(msg);
				finish();
			}
		} else {
			onBackPressed();
		}
	}
    
    protected void initWebView() {
		webView = findViewByName(WebView.class, "weltatra_web_container");
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);// 启用javaScript
		// The name "local_obj" must match the object the injected script calls in onPageFinished.
		webView.addJavascriptInterface(new WeltatraGameBindBlogJavascriptLocalObj(
				new WeltatraGameBindBlogJavascriptLocalObj.WeltaTraBindBlogJavascriptCallback() {

					@Override
					public void onBindBlogJavascriptCallback(String result,
							String json) {
					onBindResult(result, json);
					}
				}), "local_obj");
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(false);// 隐藏原生的缩放控件

		webView.setWebViewClient(createBindWebViewClient());
		webView.setWebChromeClient(createChromeClient());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }
    
    protected WebViewClient createBindWebViewClient(){
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 签名的请求头只发给平台的页面，其他网站（如微博授权页）照常打开
                if (!WeltatraGameShowWebViewActivity.isPlatformHost(url)) {
                    return false;
                }
                view.loadUrl(url, getHeaders());
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Re-evaluated at every page start, so results posted while a third-party page is
                // showing are ignored.
                onPlatformPage = WeltatraGameShowWebViewActivity.isPlatformHost(url);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            	// The script runs after every page but calls the bridge only when a hidResult
            	// element exists, passing hidResult and hidMsg as result and json.
            	view.loadUrl("javascript:if(document.getElementById('hidResult')!=null) " +
						"window.local_obj.handleReturnResult(document.getElementById('hidResult').value,document.getElementById('hidMsg').value);");
            	super.onPageFinished(view, url);
            	progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            	// Replaces any failed page with the bundled asset page; it is not a platform host,
            	// so onBindResult ignores anything it posts.
            	view.loadUrl("file:///android_asset/network.html");
            	
            }
        };
    }
    
    protected WebChromeClient createChromeClient(){
        return new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // WebView reports progress from 0 to 100.
                progressBar.setProgress(newProgress);
            }
        };
    }
    
    protected Map<String, String> getHeaders() {
        // Builds the map once and signs once, exactly as the web base class does.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (!headers.containsKey("User-Agent1")) {
        	headers.put("User-Agent1", RequestParamBuilder.buildSignedParams());
        }
        return headers;
    }
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	private void readWeiboType(){
		Intent intent = getIntent();
		// If weibo_type is absent, weiboType keeps 0, which selects the QQ title and mode=0.
		if(intent != null){
			if ( intent.hasExtra("weibo_type")) {
				weiboType = intent.getIntExtra("weibo_type", 1);
			}
		}
	}

	@Override
	int getBackMode() {
		// Back finishes with RESULT_OK, and the right button is hidden.
		return 12;
	}

	@Override
	int getRightMode() {
		return 22;
	}

}
