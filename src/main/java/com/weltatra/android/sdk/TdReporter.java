/*
 * Sends device, role and logout reports to the reporting endpoints, and keeps the reporting
 * channel and the player's role data in the shared AccountManager singleton. initChannel must have
 * stored a channel that checkChannel accepts. Every report checks it again and only logs an error
 * when it fails. Each report builds a GET task from an ApiConfig URL and buildReportParams, and
 * its callback only logs the JSON result while errors are ignored. saveUserDataAndReport is the
 * only route to the role report, and a logout report that passes the check also resets the
 * session.
 */
package com.weltatra.android.sdk;

import android.content.Context;

import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.data.AccountManager;
import com.weltatra.android.sdk.http.GetRequestTask;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.util.ActivityHelper;
import com.weltatra.android.sdk.util.DebugLog;
import com.weltatra.android.sdk.util.RequestParamBuilder;

import org.json.JSONObject;

public class TdReporter {

    public static void initChannel(Context context, String channel) {
        // An invalid channel is not stored, so whatever channel was set earlier stays in place.
        if (ActivityHelper.checkChannel(channel)) {
            DebugLog.logInfo("WeltatraTD", "WeltatraTD SDK 初始化");
            AccountManager.getInstance().setChannel(channel);
        } else {
            DebugLog.logError("WeltatraTD", "WeltatraTD SDK 初始化失败,请查看渠道是否正确!");
        }
    }

    public static void saveUserDataAndReport(Context context, String userId, String roleId, String roleName, int roleLevel, String areaId, String areaName) {
        // The user id is stored as the session id, and the numeric role level is stored as a
        // string, so 12 becomes "12". All six values are written before reportRole runs.
        AccountManager.getInstance().setSessionId(userId);
        AccountManager.getInstance().setRoleId(roleId);
        AccountManager.getInstance().setRoleName(roleName);
        AccountManager.getInstance().setRoleLevel(roleLevel+"");
        AccountManager.getInstance().setAreaId(areaId);
        AccountManager.getInstance().setAreaName(areaName);
        reportRole(context);
    }

    public static void resetSession() {
        AccountManager.getInstance().resetInstance();
    }

    /**
     * TD设备上报
     */
    public static void reportDevice(Context activity) {
        // Same channel gate as the other reports. On failure nothing is sent and only an error is
        // logged.
        if (ActivityHelper.checkChannel(AccountManager.getInstance().getChannel()))
        {
            DebugLog.logWarn(activity.getClass().getSimpleName(), "设备报道");
            new GetRequestTask(ApiConfig.Urls.deviceUrl, RequestParamBuilder.buildReportParams(activity),
                    new HttpTask.RequestCallback() {
                        @Override
                        public void onResult(JSONObject result) {
                            DebugLog.logInfo("WeltatraTD", "deviceResult:  " + result.toString() + "");
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            DebugLog.logError("WeltatraTD", "WeltatraTD SDK 初始化失败,请查看渠道是否正确!");
        }
    }

    /**
     * TD登陆游戏角色上报
     */
    private static void reportRole(Context activity) {
        // Private: reached only through saveUserDataAndReport, after the role fields are stored.
        if (ActivityHelper.checkChannel(AccountManager.getInstance().getChannel()))
        {
            DebugLog.logWarn(activity.getClass().getSimpleName(), "角色报道");
            new GetRequestTask(ApiConfig.Urls.roleUrl, RequestParamBuilder.buildReportParams(activity),
                    new HttpTask.RequestCallback() {
                        @Override
                        public void onResult(JSONObject result) {
                            DebugLog.logInfo("WeltatraTD", "roleResult: " + result.toString() + "");
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {
            DebugLog.logError("WeltatraTD", "WeltatraTD SDK 初始化失败,请查看渠道是否正确!");
        }
    }

    /**
     * TD退出游戏上报
     */
    public static void reportLogout(Context activity) {
        // This log line comes before the channel check, so it appears even when no report is sent.
        DebugLog.logWarn(activity.getClass().getSimpleName(), "退出报道");
        if (ActivityHelper.checkChannel(AccountManager.getInstance().getChannel()))
        {
            new GetRequestTask(ApiConfig.Urls.androidLogoutUrl, RequestParamBuilder.buildReportParams(activity),
                    new HttpTask.RequestCallback() {
                        @Override
                        public void onResult(JSONObject result) {
                            DebugLog.logInfo("WeltatraTD", "logoutResult:" + result.toString() + "");
                        }

                        @Override
                        public void onError() {

                        }
                    });
            // The session is reset right after the task is created, without waiting for the
            // callback, and only when the channel check passed.
            resetSession();
        } else {
            DebugLog.logError("WeltatraTD", "WeltatraTD SDK 初始化失败,请查看渠道是否正确!");
        }
    }

}
