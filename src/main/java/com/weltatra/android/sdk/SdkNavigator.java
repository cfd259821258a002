/*
 * Routes SDK screen and menu actions: it opens the login, account-center, grid-menu, voucher and
 * web-view activities, starts and stops the floating menu service, and signals the menu and open
 * screens through broadcasts prefixed with the package name. Most openers first broadcast a menu
 * pause, then launch through startActivityWithParams, which puts the screen orientation and the
 * caller's flag on the intent. Login state read from the shared AccountManager singleton decides
 * between the login screen and the requested one. Logout clears that singleton and the last user,
 * closes the calling screen, shows the menu again when the logo button is enabled, and broadcasts
 * the outcome to a receiver chosen by the flag. The two account helpers copy stored per-user flags
 * onto a freshly loaded UserInfo.
 */
package com.weltatra.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.weltatra.android.sdk.activity.WeltatraGameAcountCenterActivity;
import com.weltatra.android.sdk.activity.WeltatraGameGridMenuActivity;
import com.weltatra.android.sdk.activity.WeltatraGameLoginActivity;
import com.weltatra.android.sdk.activity.WeltatraGameShowWebViewActivity;
import com.weltatra.android.sdk.activity.WeltatraGameVoucherActivity;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.data.UserInfo;
import com.weltatra.android.sdk.extra.WeltatraGameCode;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.service.WeltatraGameMenuService;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.GeneralUtil;
import com.weltatra.android.sdk.util.NetworkUtil;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SdkNavigator {

    public static final String TAG = SdkNavigator.class.getSimpleName();

    /**
     * The action is the host package name plus a fixed suffix, so receivers registered for another
     * package's action do not match.
     */
    public static void sendStartMenuBroadcast(Context context) {
        context.sendBroadcast(new Intent(WeltatraGame.getPackageName() +
                ".NIUNIUGAME_ACTION_START_MENU_POSTFIX"));
    }

    /**
     * The gate is the account manager's logo-button flag, not the login state. When it is set, the
     * menu service's hidden flag is cleared before the show broadcast goes out.
     */
    private static void showMenuIfLoggedIn(Context context) {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLogoButtonShown()) {
            WeltatraGameMenuService.setMenuHidden(false);
            context.sendBroadcast(new Intent(WeltatraGame.getPackageName() +
                    ".NIUNIUGAME_ACTION_MENU_SHOW_START_POSTFIX"));
        }
    }

    /**
     * Sends the close signal for the screen tagged with flag, then shows the floating menu again
     * if the logo button is enabled. Both logout outcomes below end with this call.
     */
    public static void closeActivityAndRefreshMenu(Context context, String flag) {
        sendCloseActivityBroadcast(context, flag);
        showMenuIfLoggedIn(context);
    }

    private static void sendCloseActivityBroadcast(Context context, String flag) {
        // This action joins the package name with an underscore rather than a dot, so receivers
        // must register this exact string. The flag travels under an extra key, not in the action
        // name.
        String action = WeltatraGame.getPackageName() + "_WELTATRA_ACTION_CLOSEACTIVITY_MENU";
        Intent intent = new Intent(action);
        intent.putExtra("APPAAME_CLOSEFLAG", flag);
        context.sendBroadcast(intent);
    }

    public static void sendOrientationChangeBroadcast(Context context) {
        String action = WeltatraGame.getPackageName() + ".NIUNIUGAME_ACTION_SCREENORIENTATION_CHANGE";
        context.sendBroadcast(new Intent(action));
    }

    public static void sendPauseMenuBroadcast(Context context) {
        context.sendBroadcast(new Intent(WeltatraGame.getPackageName() + ".NIUNIUGAME_ACTION_MENU_PAUSE_START_POSTFIX"));
    }

    /**
     * Shared launcher: every intent carries the current screen orientation and the caller's flag,
     * then each pair in params is copied as a string extra. Callers pass null when they have no
     * extras, and the copy loop runs only when isNotEmpty accepts the map.
     */
    public static void startActivityWithParams(Context context, Class targetClass, String flag, HashMap<String, String> params) {
        Intent intent = new Intent(context, targetClass);
        intent.putExtra("APPAAME_SCREEN_ORIENTATION",
                WeltatraGame.getScreen_orientation());
        intent.putExtra("APPAAME_flag", flag);
        if (GeneralUtil.isNotEmpty(params)) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // NEW_TASK is required because the context passed in need not be an Activity, and Android
        // refuses startActivity from a non-Activity context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openVoucherPage(Context context, String flag, String transactionInfo, String goodsId, String cpOrderId) {
        sendPauseMenuBroadcast(context);
        HashMap<String, String> params = new HashMap<>();
        // Example: goodsId "g1" with cpOrderId "o1" adds the pay URL, both ids and type game_type.
        // If both are empty, only type nnb_type is added. If just one is present, neither branch
        // runs and the screen gets no type or pay URL, only the back-send-message marker set
        // below.
        if (GeneralUtil.isNotEmpty(goodsId) && GeneralUtil.isNotEmpty(cpOrderId)) {
            params.put("NNPAYURL", ApiConfig.Urls.payUrl);
            params.put("goodsid", goodsId);
            params.put("cp_order_id", cpOrderId);
            params.put("WELTATRA_TYPE", "game_type");
        } else if (GeneralUtil.isEmpty(goodsId) && GeneralUtil.isEmpty(cpOrderId)) {
            params.put("WELTATRA_TYPE", "nnb_type");
        }
        params.put("APPAAME_BACKSENDMESSAGE", "1");
        startActivityWithParams(context, WeltatraGameVoucherActivity.class, flag, params);
    }

    public static void openAccountCenter(Context context, String flag, String callbackUrl) {
        sendPauseMenuBroadcast(context);
        // Pauses the menu, then shows the account center to a logged-in user or the login screen
        // otherwise, passing the same flag to either.
        if (AccountManager.getInstance().isLoggedIn()) {
            startActivityWithParams(context, WeltatraGameAcountCenterActivity.class, flag, null);
        } else {
            startActivityWithParams(context, WeltatraGameLoginActivity.class, flag, null);
        }
    }

    public static void ensureLoggedIn(Context context, String flag, String packageName, String text) {
        // Whatever the name suggests, a logged-in session is logged out here. Without a session
        // the user gets a please-login toast, the calling screen is closed and a not-logged-in
        // failure code is broadcast.
        if (AccountManager.getInstance().isLoggedIn()) {
            performLogout(context, flag, packageName, text);
        } else {
            // 未登录
            GeneralUtil.showToast(context, GeneralUtil.getStringId(context, packageName, "weltatra_hint_please_login"));
            closeActivityAndRefreshMenu(context, flag);

            // The two menu flags map to the package's message action. Any other flag is used as
            // the broadcast action itself, so a caller's flag doubles as its result channel.
            if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
                String actionName = WeltatraGame.getPackageName().concat("_WELTATRA_ACTION_MESSAGE_POSTFIX");
                ActivityHelper.sendBroadcast(actionName, WeltatraGameCode.LOGOUTFAIL_NOTLOGIN, context);
            } else {
                ActivityHelper.sendBroadcast(flag, WeltatraGameCode.LOGOUTFAIL_NOTLOGIN, context);
            }
        }
    }

    /**
     * 执行注销流程
     */
    private static void performLogout(Context context, String flag, String packageName, String text) {
        // The server logout is sent only when a network is available, and its result is only
        // logged. The local logout below runs either way, so the user is signed out even offline.
        // The request parameters are built at this point, before the account reset further down.
        if (NetworkUtil.isNetworkAvailable(context)) {
            new GetRequestTask(ApiConfig.Urls.logoutUrl, RequestParamBuilder.buildTypeParams("1"),
                    RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback() {
                @Override
                public void onResult(JSONObject result) {
                    DebugLog.logInfo(TAG, "注销结果：" + result);
                }

                @Override
                public void onError() {
                }
            });
        }
        // reportLogout resets the account singleton only when the channel is valid. The reset and
        // the clearing of the last user that follow make the local sign-out unconditional.
        TdReporter.reportLogout(context);
        AccountManager.getInstance().resetInstance();
        AccountManager.getInstance().clearLastUser();
        // text is an optional message; null skips the toast.
        if (GeneralUtil.isNotNull(text)) {
            GeneralUtil.showToast(context, text);
        }
        closeActivityAndRefreshMenu(context, flag);

        // Same routing as the not-logged-in case, but the menu flags go to the package's logout
        // action and carry the success code.
        if ("flag_menu".equals(flag) || "flag_manual_menu".equals(flag)) {
            String actionName = WeltatraGame.getPackageName().concat("_WELTATRA_ACTION_LOGOUT");
            ActivityHelper.sendBroadcast(actionName, WeltatraGameCode.LOGOUTSUCCESS, context);
        } else {
            ActivityHelper.sendBroadcast(flag, WeltatraGameCode.LOGOUTSUCCESS, context);
        }
    }

    public static void openWebPage(Context context, String title, String url, String flag, String callbackUrl) {
        sendPauseMenuBroadcast(context);
        // The title and url reach the web view as extras under fixed keys, and flag is passed on
        // unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("APPAAME_title", title);
        params.put("APPAAME_url", url);
        startActivityWithParams(context, WeltatraGameShowWebViewActivity.class, flag, params);
    }

    /**
     * 打开协议页面
     */
    public static void openProtocolPage(Context context) {
        String title = context.getString(ActivityHelper
                .getStringResId("weltatra_text_protocol_title"));
        String url = ApiConfig.Urls.agreementUrl;
        // Unlike openWebPage, the menu is not paused here, the flag is empty and the
        // show-SDK-version marker is set to "1".
        HashMap<String, String> params = null;
        params = new HashMap<String, String>();
        params.put("APPAAME_title", title);
        params.put("APPAAME_url", url);
        params.put("APPAAME_ISSHOW_SDKVERSION", "1");
        startActivityWithParams(context, WeltatraGameShowWebViewActivity.class, "", params);
    }

    /**
     * 开启菜单服务
     */
    public static void startMenuService(Context context, String packageName) {
        Log.e(TAG, "startService............");
        Intent startService = new Intent();
        startService.setClass(context, WeltatraGameMenuService.class);
        startService.putExtra("APPAAME_PACKAGENAME", packageName);
        // If the menu service is already running, startService delivers this intent to it again
        // rather than creating a second instance.
        context.startService(startService);
    }

    /**
     * 停止菜单服务
     */
    public static void stopMenuService(Context context) {
        Log.e(TAG, "stopService............");
        Intent stopSevices = new Intent();
        stopSevices.setClass(context, WeltatraGameMenuService.class);
        // stopService stops the menu service however many times it was started.
        context.stopService(stopSevices);
    }

    public static void openGridMenu(Context context, String whichMenu) {
        sendPauseMenuBroadcast(context);
        // whichMenu serves as the activity flag, so a logged-out user's login screen receives the
        // same menu tag.
        if (AccountManager.getInstance().isLoggedIn()) {
            startActivityWithParams(context, WeltatraGameGridMenuActivity.class, whichMenu, null);
        } else {
            startActivityWithParams(context, WeltatraGameLoginActivity.class, whichMenu, null);
        }
    }

    /**
     * 合并账号信息
     */
    public static void mergeAccountInfo(UserInfo curUserInfo, String userCode, String password) {
        // Looks up the stored record by user id. Without one, curUserInfo is left exactly as
        // loaded. userCode and password must be non-null, because methods are called on them.
        UserInfo savedUserInfo = AccountManager.getInstance().findUserById(curUserInfo.getUserId());
        if (GeneralUtil.isNotNull(savedUserInfo)) {
            String savedUserCode = savedUserInfo.getUserCode();
            String savedPassword = savedUserInfo.getPassword();
            // Account codes compare case-insensitively. Stored "Abc" and typed "abc" keep the
            // stored email flag, while a different code sets the flag to "1".
            if (!userCode.equalsIgnoreCase(savedUserCode)) {
                curUserInfo.setUpdateEmailFlag("1");
            } else {
                curUserInfo.setUpdateEmailFlag(savedUserInfo.getUpdateEmailFlag());
            }
            // A password change is detected only when a stored password exists. Example: stored
            // "p1" and typed "p2" set the password flag to "1" and blank the password. A stored
            // password that is empty or equal copies the stored flag and password.
            if (GeneralUtil.isNotEmpty(savedPassword) && !password.equals(savedPassword)) {
                curUserInfo.setUpdatePasswordFlag("1");
                curUserInfo.setPassword("");
            } else {
                curUserInfo.setUpdatePasswordFlag(savedUserInfo.getUpdatePasswordFlag());
                curUserInfo.setPassword(savedUserInfo.getPassword());
            }
            // Auto-assign is forced to "0" when either change above was found, otherwise the
            // stored value is kept. The condition repeats both earlier tests, so the three flags
            // agree.
            if (!userCode.equalsIgnoreCase(savedUserCode) || (GeneralUtil.isNotEmpty(savedPassword) && !password.equals(savedPassword))) {
                curUserInfo.setAutoAssign("0");
            } else {
                curUserInfo.setAutoAssign(savedUserInfo.getAutoAssign());
            }
        }
    }

    /**
     * 填充账号信息
     */
    public static void fillAccountInfo(UserInfo userInfo) {
        // Copies the four locally kept fields from the stored record with the same user id. With
        // no stored record the object is unchanged.
        UserInfo savedUserInfo = AccountManager.getInstance().findUserById(userInfo.getUserId());
        if (GeneralUtil.isNotNull(savedUserInfo)) {
            userInfo.setAutoAssign(savedUserInfo.getAutoAssign());
            userInfo.setUpdateEmailFlag(savedUserInfo.getUpdateEmailFlag());
            userInfo.setUpdatePasswordFlag(savedUserInfo.getUpdatePasswordFlag());
            userInfo.setPassword(savedUserInfo.getPassword());
        }
    }
}
