/*
 * Reads the result type and failure reason from the intent, then binds the views and picks the
 * title, description and button set for that type. Type 1 shows only the success go-to-game
 * button. Types 0 and 3 show customer service and the failure go-to-game button, with type 0
 * adding the failure reason after a fixed prefix. Each go-to-game button broadcasts BACKTOGAME to
 * the game and closes the screen through SdkNavigator. Customer service opens a web page, and back
 * presses do nothing, so one of these buttons has to be used to leave.
 */
package com.weltatra.android.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.SdkNavigator;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.GeneralUtil;

/**
 * Shows the outcome of a payment, chosen by the WELTATRA_TYPE extra, and offers customer service or
 * a return to the game.
 */
public class WeltatraGameVoucherResultActivity extends WeltatraGameBaseActivity {

    public static final String TAG = WeltatraGameVoucherResultActivity.class.getSimpleName();

    TextView titleText;
    TextView descText;
    Button kefuButton;
    Button gotoGameSuccessButton;
    Button gotoGameFailButton;

    /**
     * Starts empty and is only displayed for type 0. An empty value leaves just the fixed prefix
     * on screen.
     */
    String failReason = "";

    // 3: unknown result, 1: success, 0: failure
    int resultType = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, and readIntentExtras must run before initViews because
        // bindViews branches on resultType.
        setContentView(ActivityHelper.getLayoutResId("weltatra_view_pay_result"));
        readIntentExtras();
        initViews();
    }

    // The back key is ignored on the result page
    @Override
    public void onBackPressed() {
    }


    private void readIntentExtras() {
        Intent intent = getIntent();
        if (GeneralUtil.isNotNull(intent)) {
            if (intent.hasExtra("WELTATRA_TYPE")) {
                // The default of 3 (unknown) applies when WELTATRA_TYPE is absent. Values other than
                // 0, 1 and 3 match no branch and leave the layout's own defaults.
                resultType = intent.getIntExtra("WELTATRA_TYPE", 3);
            }
            if (intent.hasExtra("APPAAME_BACKSENDMESSAGE")) {
                failReason = intent.getStringExtra("APPAAME_BACKSENDMESSAGE");
            }
        }
    }

    @Override
    protected void initViews() {
        bindViews();
    }

    private void bindViews() {
        DebugLog.logError("ping====", screenOrientation + "");
        titleText = (TextView) findViewById(ActivityHelper.getIdResId("mTitleView_weltatra_view_pay_result"));
        descText = (TextView) findViewById(ActivityHelper.getIdResId("weltatra_view_pay_result_desc"));
        kefuButton = (Button) findViewById(ActivityHelper.getIdResId("weltatra_btn_pay_result_kefu"));
        gotoGameFailButton = (Button) findViewById(ActivityHelper.getIdResId("weltatra_btn_pay_fail_result_goto_game"));
        gotoGameSuccessButton = (Button) findViewById(
                ActivityHelper.getIdResId("weltatra_btn_pay_success_result_goto_game"));

        if (resultType == 3) {
            // These calls pass string resource ids, so the text comes from resources. Only the
            // failure branch builds a literal string.
            titleText.setText(ActivityHelper.getStringResId("weltatra_pay_result_unknown"));
            descText.setText(
                    ActivityHelper.getStringResId("weltatra_pay_result_receive_parame_exception"));

            kefuButton.setVisibility(View.VISIBLE);
            gotoGameFailButton.setVisibility(View.VISIBLE);
            gotoGameSuccessButton.setVisibility(View.GONE);
        } else if (resultType == 1) {
            titleText.setText(ActivityHelper.getStringResId("weltatra_pay_result_success"));
            descText.setText(ActivityHelper.getStringResId("weltatra_pay_result_success_desc"));

            kefuButton.setVisibility(View.GONE);
            gotoGameFailButton.setVisibility(View.GONE);
            gotoGameSuccessButton.setVisibility(View.VISIBLE);
        } else if (resultType == 0) {
            titleText.setText(ActivityHelper.getStringResId("weltatra_pay_result_failed"));
            // The reason comes straight from the APPAAME_BACKSENDMESSAGE extra and is appended
            // after the fixed prefix.
            descText.setText("支付失败原因：" + failReason);

            kefuButton.setVisibility(View.VISIBLE);
            gotoGameFailButton.setVisibility(View.VISIBLE);
            gotoGameSuccessButton.setVisibility(View.GONE);
        }
        // weltatra_btn_imv_goto_game has no field but is registered so it behaves like the other
        // go-to-game buttons.
        setClickListeners(this, new int[]{ActivityHelper.getIdResId("weltatra_btn_pay_result_kefu"),
                ActivityHelper.getIdResId("weltatra_btn_pay_fail_result_goto_game"),
                ActivityHelper.getIdResId("weltatra_btn_imv_goto_game"),
                ActivityHelper.getIdResId("weltatra_btn_pay_success_result_goto_game")});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (ActivityHelper.getIdResId("weltatra_btn_pay_result_kefu") == id) {
            // Opens the feedback URL under a fixed title, passing the current flag and the value
            // "3", then finishes this screen.
            SdkNavigator.openWebPage(this, "在线客服", ApiConfig.Urls.feedbackUrl, flag,
                    "3");
            finish();
        } else if (ActivityHelper.getIdResId("weltatra_btn_pay_fail_result_goto_game") == id
                || ActivityHelper.getIdResId("weltatra_btn_pay_success_result_goto_game") == id
                || ActivityHelper.getIdResId("weltatra_btn_imv_goto_game") == id) {
            // The action is the game package name plus a fixed suffix. For example,
            // "com.example.game" gives "com.example.game_WELTATRA_ACTION_MESSAGE_POSTFIX", sent with
            // BACKTOGAME before the menu is refreshed.
            ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat(
                            "_WELTATRA_ACTION_MESSAGE_POSTFIX"), WeltatraGameCode.BACKTOGAME,
                    this);
            // This runs only after the broadcast has been sent. It closes this screen and
            // refreshes the menu for the current flag.
            SdkNavigator.closeActivityAndRefreshMenu(this, flag);
        }
    }

}
