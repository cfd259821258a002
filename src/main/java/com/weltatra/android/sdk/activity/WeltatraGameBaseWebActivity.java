/*
 * Base for web screens. Its initViews adds a WebView named weltatra_web_container to the title-bar
 * setup, with caching, zoom and zoom controls off and plugins on. Page navigation goes through the
 * WebViewClient each subclass supplies. getRequestHeaders keeps a lazily built header map for
 * subclasses to send with their page loads.
 */
package com.weltatra.android.sdk.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 通用的Web界面
 */
public abstract class WeltatraGameBaseWebActivity extends WeltatraGameBaseActivity {
    private static final String TAG = WeltatraGameBaseWebActivity.class.getSimpleName();

	protected WebView webView;

    private Map<String, String> headers;

    protected Map<String, String> getRequestHeaders() {
        // Reuses one map. The signed parameters are computed on the first call and then kept under
        // "User-Agent1", so later calls return the same value.
        if (headers == null) {
            headers = new HashMap<String, String>();
        }
        if (!headers.containsKey("User-Agent1")) {
        	headers.put("User-Agent1", RequestParamBuilder.buildSignedParams());
        }
        return headers;
    }

    @Override
    protected void initViews() {
        super.initViews();

        webView = findViewByName(WebView.class, "weltatra_web_container");
        // Layouts without the container skip all WebView setup.
        if(GeneralUtil.isNotNull(webView)){
        	webView.requestFocus();
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setBuiltInZoomControls(false);//隐藏原生的缩放控件
            
            webView.setWebViewClient(createWebViewClient());
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        
    }

    /**
     * 创建WebView使用的WebViewClient
     */
    protected abstract WebViewClient createWebViewClient();

    protected void reloadPage() {
    	webView.reload();
    }

    public WebView getWebView() {
        return webView;
    }

}
