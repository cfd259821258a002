/*
 * Shows a simple alert with an icon, title, message and one confirm button whose label comes from
 * the host app's string resources.
 */
package com.weltatra.android.sdk.pay;

import android.app.AlertDialog;
import android.content.Context;

import com.weltatra.android.sdk.util.GeneralUtil;

/**
 * 提示弹窗帮助类
 */
public class AlertDialogHelper {

    public static void showAlert(Context context, String title, String message, int icon) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(icon);
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener still dismisses the dialog when the button is tapped.
        builder.setPositiveButton(context.getString(GeneralUtil.getStringId(context,
                        context.getPackageName(), "weltatra_alipay_btn_Ensure")),
                null);
        builder.show();

    }
}
