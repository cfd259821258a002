/*
 * Fetches share text and an icon with a signed GET and shows a progress bar, the content, or a
 * tappable error view. The HTTP result reaches messageDispatcher as message 131. Its onMessage
 * parses it into shareInfo, shows the rule text and starts an ImageLoader that fills shareBitmap
 * when the icon arrives. Tapping share hands shareInfo and shareBitmap to AppUtil.shareContent,
 * then closes. shareInfo is assigned only when message 131 arrives.
 */
package com.weltatra.android.sdk.activity;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.Announcement;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.ProgressHandler;
import com.weltatra.android.sdk.image.ImageLoader;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.AppUtil;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.MessageUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import org.json.JSONObject;

/**
 * Loads share text and an icon from ApiConfig.Urls.shareInfoUrl and passes them to
 * AppUtil.shareContent. The error view doubles as a retry button.
 */
public class WeltatraGameShareActivity extends WeltatraGameBaseActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private TextView errorView;
    private LinearLayout contentLayout;
    private TextView titleView;
    private TextView descView;
    /**
     * Set asynchronously by the icon loader, or by the launcher-icon fallback on share. It can
     * still be null when shared.
     */
    private Bitmap shareBitmap;
    /**
     * Replaced on every load or retry. It is read only by the share click.
     */
    private Announcement shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ActivityHelper.getLayoutResId("weltatra_act_share"));

        bindViews();

        loadShareInfo();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // If the icon has not arrived yet, the fallback below supplies an image instead.
        if (id == ActivityHelper.getIdResId("weltatra_txv_share_wechat_timeline")) {
            // Fall back to the game's launcher icon when no share image was loaded
            if (GeneralUtil.isNull(shareBitmap)) {
                try {
                    // The game id is used as the package name. If no such package exists, or its
                    // icon is not a bitmap (an adaptive icon), shareBitmap stays null.
                    Drawable temp = getPackageManager().getApplicationInfo(AccountManager.getInstance().getPackageName(), 0)
                            .loadIcon(getPackageManager());
                    if (temp instanceof BitmapDrawable) {
                        shareBitmap = ((BitmapDrawable)temp).getBitmap();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // The shared text is the title and description, while the screen shows the rule text.
            AppUtil.shareContent(this, shareInfo.getTitle(), shareInfo.getDescription(), shareInfo.getUrl(), shareBitmap, true);
            finish();
        } else if (id == ActivityHelper.getIdResId("weltatra_txv_share_error")) {
            // The error view is the retry button; it reruns the whole request.
            loadShareInfo();
        } else if (id == ActivityHelper.getIdResId("weltatra_imb_share_back")) {
            finishWithCallback();
        } else if (id == ActivityHelper.getIdResId("weltatra_imb_share_close")) {
            backToGame();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    private void bindViews() {
        TextView text = findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_share_wechat_timeline"));
        ImageButton close = (ImageButton) findViewById(ActivityHelper.getIdResId("weltatra_imb_share_close"));
        ImageButton back = (ImageButton) findViewById(ActivityHelper.getIdResId("weltatra_imb_share_back"));
        titleView = (TextView) findViewById(ActivityHelper.getIdResId("weltatra_txv_share_title"));
        descView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_share_desc"));
        contentLayout = findView(LinearLayout.class, ActivityHelper.getIdResId("weltatra_lin_share_content"));
        errorView = findView(TextView.class, ActivityHelper.getIdResId("weltatra_txv_share_error"));
        progressBar = findView(ProgressBar.class, ActivityHelper.getIdResId("weltatra_pgb_share_bar"));

        int[] viewIds = new int[]{
                ActivityHelper.getIdResId("weltatra_txv_share_wechat_timeline"),
                ActivityHelper.getIdResId("weltatra_imb_share_close"),
                ActivityHelper.getIdResId("weltatra_imb_share_back"),
                ActivityHelper.getIdResId("weltatra_txv_share_error")
        };
        // All four views route to onClick above, including the error view used for retry.
        setClickListeners(this, viewIds);

        titleView.setText(ActivityHelper.getStringResId("weltatra_title_share"));
    }

    /**
     * Hides the content and progress bar, leaving only the retry view.
     */
    private void showLoadError() {
        errorView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }


    private void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Only hides the bar. The caller must show the content or error view itself.
     */
    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Without a network this only shows a toast and leaves whatever view is currently visible
     * unchanged.
     */
    private void loadShareInfo() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoading();
            new GetRequestTask(ApiConfig.Urls.shareInfoUrl, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {
                @Override
                public void onResult(JSONObject result) {
                    // Clears any queued message with what 103 and then posts the JSON as what 131,
                    // so parsing and view updates happen in messageDispatcher's onMessage.
                    MessageUtil.removeMessages(messageDispatcher, 103);
                    Message msg = messageDispatcher.obtainMessage();
                    msg.what = 131;
                    msg.obj = result;
                    messageDispatcher.sendMessage(msg);
                }

                @Override
                public void onError() {
                    showLoadError();
                }
            });
        } else {
            ActivityHelper.showLongToast(ActivityHelper.getStringResId("weltatra_hint_has_not_network"));
        }
    }

    /**
     * Initialized as a field, so it exists before onCreate calls loadShareInfo.
     */
    ProgressHandler messageDispatcher = new ProgressHandler(this, new ProgressHandler.MessageListener() {
        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
                case 131:
                    // A response that parses but reports failure shows the error view, the same as
                    // a transport error.
                    shareInfo = new Announcement((JSONObject) msg.obj);
                    if (shareInfo.isSuccess()) {
                        hideLoading();
                        contentLayout.setVisibility(View.VISIBLE);
                        errorView.setVisibility(View.GONE);
                        descView.setText(shareInfo.getRule());
                        // A new loader is made on each successful load. If the icon arrives after
                        // a share tap, the launcher-icon fallback has already been used.
                        ImageLoader imageLoader = new ImageLoader();
                        imageLoader.load(shareInfo.getIcon(), new ImageLoader.ImageLoadListener() {
                            @Override
                            public void onLoaded(Drawable drawable) {
                                // The cast assumes the loader yields a BitmapDrawable.
                                BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                                shareBitmap = bitmapDrawable.getBitmap();
                            }
                        });
                    } else {
                        showLoadError();
                    }
                    break;
                default:
                    break;
            }
        }
    });
}
