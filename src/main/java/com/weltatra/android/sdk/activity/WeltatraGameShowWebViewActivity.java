/*
 * Hosts a WebView page that can call back into the app through a JavaScript bridge named
 * local_obj, which lets the page pick images, submit account or problem forms, and open the
 * payment center. A submission runs in a fixed order: submitContent stores the form string and
 * posts message 205 to the handler. The handler starts a worker thread for uploadData, which sends
 * the form and the chosen image files as a multipart upload. uploadData then posts message 106,
 * and the handler reads that result to reload the page and clear the images. Link clicks are
 * intercepted so that only platform hosts load inside this bridged WebView, while tel:, QQ and
 * .apk links go to other apps. Back navigation walks the WebView history first, and every back
 * path clears the pending images.
 */
package com.weltatra.android.sdk.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.ApiResult;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.jslocalobj.WeltatraGameUploadFileJavascriptLocalObj;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.AppUtil;
import com.weltatra.android.sdk.util.ConfirmDialog;
import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.JsAlertChromeClient;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeltatraGameShowWebViewActivity extends WeltatraGameBaseWebActivity {

    private static final String TAG = WeltatraGameShowWebViewActivity.class.getSimpleName();

    String title = "";
    String url = "";
    String defaultText = "";
    /**
     * Defaults to "0"; only the exact extra value "1" makes initViews show the SDK version text.
     */
    String showSdkVersion = "0";

    TextView versionView;
    /**
     * Set to false whenever a plain link is intercepted, and set back to true after a submit
     * result of 1 or 3 reloads the start url.
     */
    private boolean needsReload = true;
    /**
     * File paths chosen in the image picker. The list is replaced by the picker's result, cleared
     * after most submit results and on every back path, and read by uploadData on the worker
     * thread.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();
    /**
     * Form string saved by submitContent so that uploadData, which runs later on a worker thread,
     * can parse it.
     */
    private String postParams = null;
    /**
     * Shared by the storage and call-permission flows; the listeners dismiss whichever dialog was
     * assigned last.
     */
    private ConfirmDialog permissionDialog;
    /**
     * Remembered only when the call permission is first requested, so onRequestPermissionsResult
     * can dial the same number once it is granted.
     */
    private String pendingCallUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityHelper.getLayoutResId("weltatra_act_showwebview_menu"));
        // Must run before initViews, because initViews reads title, url and showSdkVersion.
        readIntentExtras();
        initViews();
    }

    @Override
    public void setTitle(CharSequence cs) {
        // Routes the standard Activity title into the custom title bar text.
        setTitleText(cs.toString());
    }

    @Override
    protected void initViews() {
        // The WebView is fetched through getWebView only after the base setup has run.
        super.initViews();
        initVersionView();
        setTitleText(title);
        getWebView().getSettings().setUseWideViewPort(true);
        getWebView().getSettings().setJavaScriptEnabled(true);
        getWebView().setWebChromeClient(new JsAlertChromeClient(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Keeps the title bar in step with the page's own title as soon as the page
                // reports it, not only when loading finishes.
                setTitleText(title);
                super.onReceivedTitle(view, title);
            }
        });

        // Page scripts reach these callbacks as window.local_obj.
        getWebView().addJavascriptInterface(new WeltatraGameUploadFileJavascriptLocalObj(new WeltatraGameUploadFileJavascriptLocalObj.WeltaTraUploadFileJavascriptCallback() {
            @Override
            public void uploadfile() {
                pickImages();
            }

            @Override
            public void account_submit(String params) {
                // The page passes its form as a url-encoded string, which parseParams later splits
                // into fields.
                submitContent(params, "account_submit");

            }

            @Override
            public void problem_submit(String params) {
                submitContent(params, "problem_submit");
            }

            @Override
            public void go_nnb_recharge() {
                // Opens the payment center and closes this page, so going back from there does not
                // return here.
                ActivityHelper.enterPaymentCenter(WeltatraGameShowWebViewActivity.this);
                finish();
            }
        }), "local_obj");

        // With no network, only a toast is shown and nothing loads; the page stays blank until
        // something else loads it.
        if (!NetworkUtil.isNetworkAvailable(WeltatraGameShowWebViewActivity.this)) {
            ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
        } else {
            MessageUtil.sendMessage(handler, 104);
            // The start url is always loaded with the request headers from the base class; later
            // platform links are loaded the same way.
            getWebView().loadUrl(url, getRequestHeaders());
        }
        if ("1".equals(showSdkVersion)) {
            versionView.setText(WeltatraGame.getInstance().getVersion());
            versionView.setVisibility(View.VISIBLE);
        } else {
            versionView.setVisibility(View.GONE);
        }
    }

    /**
     * Allows one submission per 60 seconds across the app, using the time kept in AccountManager.
     * Example: last submit at 1000 s, a call at 1059 s gives 59 < 60, so the too-many toast
     * appears; a call at 1060 s is allowed. The time is recorded before the network check, so an
     * attempt made while offline also starts the 60 second wait.
     */
    public void submitContent(final String postParams, final String urlType) {
        // 每 60 秒最多提交一次
        if (currentTimeSeconds() - AccountManager.getInstance().getLastSubmitTime() >= 60) {
            AccountManager.getInstance().setLastSubmitTime(currentTimeSeconds());
            if (NetworkUtil.isNetworkAvailable(WeltatraGameShowWebViewActivity.this)) {
                // The parameter shadows the field, so this.postParams is needed to keep the form
                // for uploadData.
                this.postParams = postParams;
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("url_type", urlType);
                msg.setData(bundle);
                // Message 205 makes the handler start the upload thread, carrying the url type in
                // the bundle.
                msg.what = 205;
                handler.sendMessage(msg);
            } else {
                ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
            }
        } else {
            ActivityHelper.showToast(ActivityHelper.getStringResId("weltatra_text_sumbitqa_too_more"));
        }
    }

    /**
     * Opens the image picker and passes it the current selection. On Android 6.0 and later,
     * storage permission is checked first; without it, the permission is either requested with
     * code 102, whose result calls this method again, or a dialog offers to open the app settings.
     */
    private void pickImages() {
        //23以上需要打开写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //判断权限是否被拒绝
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {//第一次申请权限，或者被关闭
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                } else {//已经被拒绝权限，弹出Dialog,表明为什么需要打开存储权限申请

                    permissionDialog = new ConfirmDialog(this, ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_text_dialog_need_read_permission")), ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_text_dialog_goto_set")), ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_text_dialog_dont_upload")),
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onViewClicked(View dialogView) {
                                    int viewId = dialogView.getId();
                                    if (ActivityHelper.getIdResId("weltatra_dialog_btn_cannel") == viewId) {
                                        permissionDialog.dismiss();
                                    }
                                    if (ActivityHelper.getIdResId("weltatra_dialog_btn_sure") == viewId) {
                                        ActivityHelper.openSetting(WeltatraGameShowWebViewActivity.this);
                                        permissionDialog.dismiss();
                                    }
                                }
                            });
                    permissionDialog.show();
                }
            } else {
                //已经有权限了
                Intent selectImagesIntent = new Intent(WeltatraGameShowWebViewActivity.this, WeltatraGameSelectImageActivity.class);
                // A clone is passed so the picker never works on the live list; its result
                // replaces the list in onActivityResult.
                selectImagesIntent.putStringArrayListExtra("select_result", (ArrayList<String>) selectedImages.clone());
                // Request code 2888 is the code onActivityResult matches.
                startActivityForResult(selectImagesIntent, 2888);
            }
        } else {
            //小于23的直接打开
            Intent selectImagesIntent = new Intent(WeltatraGameShowWebViewActivity.this, WeltatraGameSelectImageActivity.class);
            selectImagesIntent.putStringArrayListExtra("select_result", (ArrayList<String>) selectedImages.clone());
            startActivityForResult(selectImagesIntent, 2888);
        }
    }


    // 先按 & 和 = 拆分，再逐个解码，值里编码过的 & 和 = 不会拆错
    private ArrayList<NameValuePair> parseParams(String postParams) throws UnsupportedEncodingException {
        // Example: "a=1&b=&c" gives a=1, b="" (split drops the trailing empty part, leaving one
        // element) and c="". A part holding an unencoded '=' in its value, such as "d=x=y", splits
        // into three pieces and is left out.
        ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
        String[] params = postParams.split("&");
        for (int i = 0; i < params.length; i++) {
            String[] keyValue = params[i].split("=");
            if (keyValue.length == 2) {
                pair.add(new BasicNameValuePair(URLDecoder.decode(keyValue[0], "utf-8"), URLDecoder.decode(keyValue[1], "utf-8")));
            } else if (keyValue.length == 1) {
                pair.add(new BasicNameValuePair(URLDecoder.decode(keyValue[0], "utf-8"), ""));
            }
        }
        return pair;
    }

    /**
     * Maps the bridge callback name to its endpoint; any other type gives "", which makes
     * uploadData stop before sending.
     */
    private String getSubmitUrl(String urlType) {
        String url = "";
        if (urlType.equals("problem_submit")) {
            url = ApiConfig.Urls.problemSubmitUrl;
        } else if (urlType.equals("account_submit")) {
            url = ApiConfig.Urls.accountSubmitUrl;
        }
        return url;
    }


    /**
     * Runs on the worker thread started by the handler. An empty selection sends null instead of
     * an empty list. On an upload exception, the response stays "" and is still posted as message
     * 106, so the handler always gets a reply once a url was found.
     */
    private void uploadData(String urlType) {
        String response = "";
        MessageUtil.sendMessage(handler, 102);
        ArrayList<File> images = new ArrayList<File>();
        if (GeneralUtil.isNotNull(selectedImages)) {
            for (int i = 0; i < selectedImages.size(); i++) {
                images.add(new File(selectedImages.get(i)));
            }
        } else {
            images = null;
        }
        String submitUrl = getSubmitUrl(urlType);
        if (GeneralUtil.isNotEmpty(submitUrl)) {
            try {
                // Form fields come from the stored postParams, images go under the field name
                // "image", and signed parameters from RequestParamBuilder go along with them.
                response = NetworkUtil.uploadFiles(submitUrl, parseParams(postParams), images, "image", RequestParamBuilder.buildSignedParams());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Message message = handler.obtainMessage();
            message.what = 106;
            message.obj = response;
            handler.sendMessage(message);
        } else {
            ActivityHelper.showToast("url is empty");
        }
    }

    /**
     * Runs on the thread the handler is bound to and drives both halves of a submission: 205
     * starts the upload thread, and 106 handles the server reply.
     */
    ProgressHandler handler = new ProgressHandler(WeltatraGameShowWebViewActivity.this,
            new ProgressHandler.MessageListener() {
                @Override
                public void onMessage(Message msg) {
                    // Sent before any check, so every message this listener gets also triggers
                    // message 103.
                    MessageUtil.sendMessage(handler, 103);
                    if (106 == msg.what) {
                        ApiResult apiResult = new ApiResult((String) msg.obj);
                        // Codes 1 and 3 clear the images and reload the start url. Code 2 clears
                        // them and reloads the current page. Code 0 only shows the message and
                        // keeps the images so the user can resubmit. Any other code does nothing.
                        if (apiResult.getResultCode() == 1) {
                            selectedImages.clear();
                            getWebView().loadUrl(url, getRequestHeaders());
                            ActivityHelper.showToast(apiResult.getDesc());
                            needsReload = true;
                        } else if (apiResult.getResultCode() == 0) {
                            ActivityHelper.showToast(apiResult.getDesc());
                        } else if (apiResult.getResultCode() == 2) {
                            selectedImages.clear();
                            getWebView().reload();
                            ActivityHelper.showToast(apiResult.getDesc());
                        } else if (apiResult.getResultCode() == 3) {
                            selectedImages.clear();
                            getWebView().loadUrl(url, getRequestHeaders());
                            ActivityHelper.showToast(apiResult.getDesc());
                            needsReload = true;
                        }

                    } else if (205 == msg.what) {
                        final String urlType;
                        // A 205 message without a bundle gives an empty type, so the upload stops
                        // at the empty-url check.
                        if (GeneralUtil.isNotNull(msg.getData())) {
                            urlType = msg.getData().getString("url_type");
                        } else {
                            urlType = "";
                        }

                        // The upload is blocking network I/O, so it runs off the handler thread.
                        new Thread() {
                            @Override
                            public void run() {
                                uploadData(urlType);
                            }
                        }.start();
                    }
                }
            });

    /**
     * Each field keeps its default unless its extra is present. flag is inherited from the base
     * class and chooses the back mode.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra("APPAAME_title")) {
                this.title = intent.getStringExtra("APPAAME_title");
            }
            if (intent.hasExtra("APPAAME_url")) {
                this.url = intent.getStringExtra("APPAAME_url");
            }
            if (intent.hasExtra("APPAAME_flag")) {
                this.flag = intent.getStringExtra("APPAAME_flag");
            }
            if (intent.hasExtra("APPAAME_ISSHOW_SDKVERSION")) {
                this.showSdkVersion = intent.getStringExtra("APPAAME_ISSHOW_SDKVERSION");
            }
        }
    }

    @Override
    protected WebViewClient createWebViewClient() {
        // Every branch returns true, so the WebView never navigates by itself: each link is either
        // reloaded here with headers or handed to another app.
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.logDebug(TAG, "shouldOverrideUrlLoading: " + url);
                if (url.endsWith(".apk")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("tel:")) {
                    callPhone(url);
                    return true;
                } else if (url.startsWith("mqqwpa:")) {
                    //添加qq
                    //如果安装了qq
                    if (AppUtil.isPackageInstalled(WeltatraGameShowWebViewActivity.this, "com.tencent.mobileqq")) {
                        // Opened only when the QQ package is installed; otherwise the toast asks
                        // the user to install the client.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } else {
                        ActivityHelper.showToast("请先下载并安装QQ客户端");
                    }
                    return true;
                } else {
                    needsReload = false;
                    // Platform pages are loaded again with the request headers so they keep the
                    // session the base class supplies.
                    if (isPlatformHost(url)) {
                        getWebView().loadUrl(url, getRequestHeaders());
                        return true;
                    }
                    // 平台外的页面在外部打开，不交给带 local_obj 的本页面
                    try {
                        // With no app to open the link, the exception is caught and the click has
                        // no effect.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DebugLog.logDebug(TAG, "onPageFinished:" + url);
                setTitleText(webView.getTitle());
                super.onPageFinished(view, url);
                // Sends 103 when each page finishes, the same message the submit handler sends
                // first.
                MessageUtil.sendMessage(handler, 103);
            }
        };
    }

    private void initVersionView() {
        versionView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_web_text_version"));
    }

    /** 平台的页面：平台域名下的，以及 SDK 自己的两个服务器上的 */
    static boolean isPlatformHost(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && (host.toLowerCase(Locale.ROOT).endsWith(".game-platform.example")
                || host.equalsIgnoreCase(Uri.parse(ApiConfig.Urls.sdkBaseUrl).getHost())
                || host.equalsIgnoreCase(Uri.parse(ApiConfig.Urls.serviceBaseUrl).getHost()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or any other request code, leaves the selection unchanged.
        if (requestCode == 2888 && resultCode == RESULT_OK && data != null) {
            selectedImages = data.getStringArrayListExtra("select_result");
        }
    }

    @Override
    int getBackMode() {
        int backMode;
        if ("flag_menu".equals(this.flag) || "flag_manual_menu".equals(this.flag)) {
            backMode = 11;
        } else if ("flag_menu_account".equals(this.flag)) {
            backMode = 12;
        } else if (getPackageName().concat("_WELTATRA_ACTION_VOUCHERCENTER").equals(this.flag) || getPackageName().concat("_WELTATRA_ACTION_CLOSEACTIVITY_MENU").equals(this.flag)) {
            backMode = 13;
        } else {
            backMode = 12;
        }
        return backMode;
    }

    @Override
    public void onBackPressed() {
        // The null check covers a picker result intent that had no select_result list.
        if (null != selectedImages) {
            selectedImages.clear();
        }

        if (webView.canGoBack()) {
            webView.goBack();//返回前一个页面
            return;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (null != selectedImages) {
            selectedImages.clear();
        }

        if (webView.canGoBack()) {
            webView.goBack();//返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取当前时间的秒数
     */
    private long currentTimeSeconds() {
        // Whole seconds since the epoch, the unit used for the 60 second submit check.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Dials the tel: url directly with ACTION_CALL. On Android 6.0 and later it needs CALL_PHONE
     * first: the first request uses code 101, and after a denial a dialog points the user to the
     * settings.
     */
    private void callPhone(final String url) {
        //23以上需要打开拨号权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                //判断权限是否被拒绝
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {//第一次申请权限，或者被关闭
                    pendingCallUrl = url;
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 101);
                } else {//已经被拒绝权限，弹出Dialog,表明为什么需要打开拨号权限

                    permissionDialog = new ConfirmDialog(this, ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_text_dialog_need_call_permission")), ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_text_dialog_goto_set")), ActivityHelper.getString(ActivityHelper.getStringResId("weltatra_text_dialog_dont_call")),
                            new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void onViewClicked(View dialogView) {
                                    int viewId = dialogView.getId();
                                    if (ActivityHelper.getIdResId("weltatra_dialog_btn_cannel") == viewId) {
                                        permissionDialog.dismiss();
                                    }
                                    if (ActivityHelper.getIdResId("weltatra_dialog_btn_sure") == viewId) {
                                        ActivityHelper.openSetting(WeltatraGameShowWebViewActivity.this);
                                        permissionDialog.dismiss();
                                    }
                                }
                            });
                    permissionDialog.show();
                }
            } else {
                //已经有拨号权限了
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse(url));
                startActivity(intent);
            }
        } else {
            //小于23的直接拨号
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {//申请拨号权限
            // Only the first grant result is checked, since each request asks for a single
            // permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Dials the url saved before the request was made.
                callPhone(pendingCallUrl);
            }
            return;
        } else if (requestCode == 102) {//申请读取存储权限
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling pickImages again now finds the permission granted and opens the picker.
                pickImages();
            }
            return;

        }
        // Any other request code goes to the base activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        // The left area only goes back within the WebView history; with no history left, nothing
        // happens.
        if (view.getId() == ActivityHelper.getIdResId("left_layout")) {
            if (null != selectedImages) {
                selectedImages.clear();
            }

            if (webView.canGoBack()) {
                webView.goBack();//返回前一个页面
                return;
            }
        } else if (view.getId() == ActivityHelper.getIdResId("mLeftView_weltatra_view_titlebar")) {//点击返回

            onBackPressed();

        } else if (view.getId() == ActivityHelper.getIdResId("mRightView_weltatra_view_titlebar")) {//处理返回游戏

            // Returns to the game only when the base class has set right mode 21.
            if (21 == this.rightMode) {
                if (null != selectedImages) {
                    selectedImages.clear();
                }
                backToGame();
            }
        }
    }
}
