/*
 * Provides static helpers that an SDK's screens call for toasts, progress and alert dialogs,
 * notifications, resource lookups by name, screen metrics, package info, view wiring and
 * broadcasts. init must be called first with a context, because most helpers read resources and
 * system services through the stored appContext. A single cached Toast, ProgressDialog, Paint and
 * screen-size array are kept in static fields and reused across calls. Dialog helpers funnel into
 * the createDialogBuilder overloads. Notification and broadcast helpers build an Intent or
 * Notification and hand it straight to the system service or context.
 */
package com.weltatra.android.sdk.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.extra.WeltatraGameCode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * The class-wide deprecation suppression covers the older APIs used below, such as ProgressDialog,
 * Resources.getDrawable(int), the Notification constructor and the int versionCode field.
 */
@SuppressWarnings("deprecation")
public class ActivityHelper {

    /**
     * Used only by getMacAddress when it logs the address it read.
     */
    private final static String logTag = ActivityHelper.class.getSimpleName();

    /**
     * Set by init and read by every helper that does not take a context argument; until init runs,
     * those helpers hit a null context.
     */
    private static Context appContext;
    /**
     * Holds the single progress dialog shared by all showProgressDialog calls; it is null whenever
     * no dialog is cached.
     */
    private static ProgressDialog progressDialog;
    /**
     * Computed once when the class loads and substituted whenever a caller passes notification id
     * 0, so every "default" notification in this process replaces the previous one.
     */
    private static int defaultNotificationId = GeneralUtil.getCurrentThreadTimeInt();

    /**
     * One Toast reused for every message, so a new message replaces the text of the toast already
     * on screen instead of queuing another.
     */
    private static Toast cachedToast;
    /**
     * -1 marks "not read yet"; calDpi2px fills it from the display metrics on first use and keeps
     * it.
     */
    private static float screenDensity = -1;
    /**
     * Filled once by getScreenSize; the same array instance is returned to every caller, so
     * writing into it changes what later callers see.
     */
    private static int[] screenSize = null;
    /**
     * Created lazily by getDrawBitmapPaint and shared by all callers.
     */
    private static Paint bitmapPaint = null;

    /**
     * Stores the context every context-free helper uses; the toast, resource and package helpers
     * depend on this having been called.
     */
    public static void init(Context context) {
        appContext = context;
    }

    public static Context getGlobalApplicationContext() {
        return appContext;
    }

    /**
     * Builds the toast on first use from the stored context with empty text; later calls only
     * change text and duration.
     */
    private static Toast getToast() {
        if (cachedToast == null) {
            cachedToast = Toast.makeText(getGlobalApplicationContext(), "", Toast.LENGTH_SHORT);
        }
        return cachedToast;
    }

    /**
     * 显示Toast
     *
     * @param messageId
     * @param formatArgs
     */
    public static void showToast(int messageId, Object... formatArgs) {
        showToastFormatted(Toast.LENGTH_SHORT, messageId, formatArgs);
    }

    public static void showToast(CharSequence text) {
        showToastWithDuration(Toast.LENGTH_SHORT, text);
    }

    /**
     * 显示Toast
     *
     * @param messageId
     * @param formatArgs
     */
    public static void showLongToast(int messageId, Object... formatArgs) {
        showToastFormatted(Toast.LENGTH_LONG, messageId, formatArgs);
    }

    public static void showLongToast(CharSequence text) {
        showToastWithDuration(Toast.LENGTH_LONG, text);
    }

    /**
     * Formats the string resource with formatArgs before showing; a failure such as a missing
     * resource id is printed and no toast appears.
     */
    private static void showToastFormatted(int duration, int strResId, Object... formatArgs) {
        try {
            showToastWithDuration(duration, getString(strResId, formatArgs));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duration is set on the shared toast right before show, so a long message followed by a short
     * one takes the short duration.
     */
    private static void showToastWithDuration(int duration, CharSequence text) {
        try {
            Toast toast = getToast();
            if (GeneralUtil.isNotNull(toast)) {
                toast.setText(text);
                toast.setDuration(duration);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This returns the cached dialog, creating it with this context when none is cached or the
     * cached one belongs to another context (which is dismissed and let go first).
     */
    private static ProgressDialog getProgressDialog(Context context) {
        // The dialog wraps the context it was made with, so its base context is compared by
        // identity with the requested one; a different context causes the old dialog to be
        // dismissed and the field cleared so a new one is built below.
        if (progressDialog != null && ((ContextWrapper) progressDialog.getContext()).getBaseContext() != context) {
            dismissProgressDialog();
        }
        if (progressDialog == null) {
            // ProgressDialog.show creates the dialog and displays it at once with empty title and
            // message, not indeterminate and cancelable; showProgressDialogInternal then replaces
            // these settings.
            progressDialog = ProgressDialog.show(context, "", "", false, true);
        }
        return progressDialog;
    }

    /**
     * Unlike the other overloads this one takes any Context and resolves the message from that
     * context's resources.
     */
    public static void showProgressDialog(Context context, int messageResId) {
        showProgressDialog(context, "", context.getString(messageResId), false, true);
    }

    public static void showProgressDialog(Activity activity, String message) {
        showProgressDialog(activity, "", message, false, true);
    }

    public static void showProgressDialog(Activity activity, int title, int message) {
        showProgressDialog(activity, activity.getString(title), activity.getString(message),
                false, true);
    }

    /**
     * 显示进度条
     *
     * @param activity
     * @param title
     * @param message
     */
    public static void showProgressDialog(Activity activity, String title, String message) {
        showProgressDialog(activity, title, message, false, true);
    }

    /**
     * All public overloads end here with canRetry true, which allows one rebuild of the dialog if
     * showing fails.
     */
    public static void showProgressDialog(Context context, String title, String message,
                                          boolean indeterminate, boolean cancelabled) {
        showProgressDialogInternal(context, title, message, indeterminate, cancelabled, true);
    }

    /**
     * canRetry limits recovery to a single attempt: the retry call passes false, so a second
     * failure only prints and stops.
     */
    private static void showProgressDialogInternal(Context context, String title, String message,
                                                   boolean indeterminate, boolean cancelabled,
                                                   boolean canRetry) {
        if (GeneralUtil.isNotNull(context)) {
            try {
                // Every step goes through getProgressDialog, which creates and shows a dialog when
                // the field is null. The dismiss comes first so the dialog is reconfigured while
                // hidden and then shown again. Once cached, the dialog stays bound to the context
                // it is shown for until dismissProgressDialog clears the field or another context
                // shows it.
                getProgressDialog(context).dismiss();
                getProgressDialog(context).setTitle(title);
                getProgressDialog(context).setMessage(message);
                getProgressDialog(context).setIndeterminate(indeterminate);
                getProgressDialog(context).setCancelable(cancelabled);
                getProgressDialog(context).show();
            } catch (Exception e) {
                // On any failure the cached dialog is dropped so the retry builds a new one; the
                // field is set to null here as well because dismissProgressDialog keeps the field
                // when dismiss itself throws.
                e.printStackTrace();
                dismissProgressDialog();
                progressDialog = null;
                if (canRetry) {
                    showProgressDialogInternal(context, title, message, indeterminate, cancelabled,
                            false);
                }
            }
        }
    }

    /**
     * 关闭进度条
     */
    public static void dismissProgressDialog() {
        // The field is cleared only after dismiss returns normally; if dismiss throws, the
        // exception is printed and the old dialog stays cached.
        try {
            if (GeneralUtil.isNotNull(progressDialog)) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取字符串
     */
    public static String getString(int strResId) {
        // Resolves through the stored application context, so the result follows that context's
        // locale and resources.
        return getGlobalApplicationContext().getString(strResId);
    }

    /**
     * Context.getColor(int) exists only from API 23; the annotation silences lint and does not
     * check the running version.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(int color) {
        return getGlobalApplicationContext().getColor(color);
    }

    public static String getString(int strResId, Object... args) {
        return getGlobalApplicationContext().getString(strResId, args);
    }

    /**
     * 根据资源名称获取对应的Bitmap对象
     */
    public static Bitmap getBitmapByName(String name) {
        // Looks the drawable up by name in the app package and decodes it; a non-positive id or
        // any decode exception leaves the result null.
        Bitmap bitmap = null;
        try {
            int resId = getImageResId(name);
            if (resId > 0) {
                bitmap = BitmapFactory
                        .decodeResource(getGlobalApplicationContext().getResources(), resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 根据资源名称获取对应的Drawable对象
     */
    public static Drawable getDrawableByName(String name) {
        // Same lookup as getBitmapByName but returns a Drawable, null when the name resolves to no
        // positive id or loading fails.
        Drawable drawable = null;
        try {
            int resId = getImageResId(name);
            if (resId > 0) {
                drawable = getGlobalApplicationContext().getResources().getDrawable(resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * This and the other get...ResId helpers pass the stored context and its own package name to
     * GeneralUtil, so names are resolved only in the app's own package.
     */
    public static int getImageResId(String name) {
        return GeneralUtil.getDrawableId(getGlobalApplicationContext(),
                getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getColorResId(String name) {
        return GeneralUtil.getColorId(getGlobalApplicationContext(),
                getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getDimenResId(String name) {
        return GeneralUtil.getDimenId(getGlobalApplicationContext(),
                getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getStringResId(String name) {
        return GeneralUtil.getStringId(getGlobalApplicationContext(),
                getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getStyleResId(String name) {
        return GeneralUtil.getStyleId(getGlobalApplicationContext(),
                getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getLayoutResId(String name) {
        return GeneralUtil.getLayoutId(getGlobalApplicationContext(),
                getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getAnimResId(String name) {
        return GeneralUtil.getAnimId(getGlobalApplicationContext(),
                getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getIdResId(String name) {
        return GeneralUtil
                .getViewId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getRawResId(String name) {
        return GeneralUtil
                .getRawId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), name);
    }

    public static int getStyleableResId(String name) {
        return GeneralUtil
                .getStyleableId(getGlobalApplicationContext(), getGlobalApplicationContext().getPackageName(), name);
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getStringArray(0) then throws
     * Resources.NotFoundException to the caller, since nothing here catches it.
     */
    public static String[] getStringArray(String resName) {
        Resources res = getGlobalApplicationContext().getResources();
        int resId = res.getIdentifier(resName, "array", getGlobalApplicationContext().getPackageName());
        return res.getStringArray(resId);
    }

    /**
     * 创建消息对话框构造器
     *
     * @param context     {@link Context}
     * @param iconDrawble {@link Drawable}
     * @param title       {@link String}
     * @param message     {@link String}
     * @param cancelable  <code>true</code> 可以点击消息框以外的区域关闭消息框，<code>false</code>不能关闭消息框
     * @return {@link android.app.AlertDialog.Builder}
     */
    public static Builder createDialogBuilder(final Context context, Drawable iconDrawble,
                                              String title, String message, boolean cancelable) {

        // Title and cancelable are always set; the icon is added only when non-null and the
        // message only when non-empty, so a null or empty message gives a title-only dialog.
        Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);

        if (GeneralUtil.isNotNull(iconDrawble)) {
            builder.setIcon(iconDrawble);
        }

        if (GeneralUtil.isNotEmpty(message)) {
            builder.setMessage(message);
        }

        return builder;
    }

    /**
     * 创建消息对话框构造器
     *
     * @param context           {@link Context}
     * @param iconDrawableResId {@link Drawable}
     * @param titleResId        标题资源 Id
     * @param messageResId      显示消息内容资源 id，0则不显示
     * @param cancelable        <code>true</code> 可以点击消息框以外的区域关闭消息框，<code>false</code>不能关闭消息框
     * @return {@link android.app.AlertDialog.Builder}
     */
    public static Builder createDialogBuilder(final Context context, int iconDrawableResId, int titleResId,
                                              int messageResId, boolean cancelable) {

        // Resource-id form: 0 means "none" for icon and message, while the title id is always
        // applied.
        Builder builder = new AlertDialog.Builder(context).setTitle(titleResId).setCancelable(cancelable);

        if (iconDrawableResId != 0) {
            builder.setIcon(iconDrawableResId);
        }

        if (messageResId != 0) {
            builder.setMessage(messageResId);
        }

        return builder;
    }

    /**
     * 创建消息对话框构造器
     *
     * @param context           {@link Context}
     * @param iconDrawableResId {@link Drawable}
     * @param title             {@link String}
     * @param message           {@link String}
     * @param cancelable        <code>true</code> 可以点击消息框以外的区域关闭消息框，<code>false</code>不能关闭消息框
     * @return {@link android.app.AlertDialog.Builder}
     */
    public static Builder createDialogBuilder(Context context, int iconDrawableResId, String title,
                                              String message, boolean cancelable) {

        // Mixed form used by every dialog helper below: icon by resource id (0 for none) and texts
        // as strings, with the message skipped when empty.
        Builder builder = new AlertDialog.Builder(context).setTitle(title).setCancelable(cancelable);

        if (iconDrawableResId != 0) {
            builder.setIcon(iconDrawableResId);
        }
        if (GeneralUtil.isNotEmpty(message)) {
            builder.setMessage(message);
        }

        return builder;
    }

    /**
     * 创建消息对话框构造器
     *
     * @param context              {@link Context}
     * @param iconDrawableResId    {@link Drawable}
     * @param title                {@link String}
     * @param cancelable           <code>true</code> 可以点击消息框以外的区域关闭消息框，<code>false</code>不能关闭消息框
     * @param positiveMsg          确认按钮显示的文本，{@link String}
     * @param positiveClickHandler
     * @param negativeMsg          取消按钮显示的文本，{@link String}
     * @param negativeClickHandler
     * @param neutralMsg           中间按钮显示的文本，{@link String}
     * @param neutralClickHandler
     * @return {@link android.app.AlertDialog.Builder}
     */
    public static Builder createDialogBuilder(Context context, int iconDrawableResId, String title,
                                              String message, boolean cancelable, String positiveMsg, DialogInterface.OnClickListener positiveClickHandler,
                                              String negativeMsg, DialogInterface.OnClickListener negativeClickHandler, String neutralMsg,
                                              DialogInterface.OnClickListener neutralClickHandler) {

        // Positive and negative buttons are always added: an empty text falls back to the platform
        // OK or Cancel string and a null handler to one that just dismisses. The neutral button is
        // added only when its text is non-empty.
        Builder builder = createDialogBuilder(context, iconDrawableResId, title, message, cancelable);
        if (GeneralUtil.isEmpty(positiveMsg)) {
            positiveMsg = context.getString(android.R.string.ok);
        }
        if (GeneralUtil.isNull(positiveClickHandler)) {
            positiveClickHandler = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

        }

        builder.setPositiveButton(positiveMsg, positiveClickHandler);

        if (GeneralUtil.isEmpty(negativeMsg)) {
            negativeMsg = context.getString(android.R.string.cancel);
        }
        if (GeneralUtil.isNull(negativeClickHandler)) {
            negativeClickHandler = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

        }
        builder.setNegativeButton(negativeMsg, negativeClickHandler);

        // A neutral handler without neutral text is ignored, because the button is never created.
        if (GeneralUtil.isNotEmpty(neutralMsg)) {
            if (GeneralUtil.isNull(neutralClickHandler)) {
                neutralClickHandler = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

            }
            builder.setNeutralButton(neutralMsg, neutralClickHandler);
        }

        return builder;
    }

    /**
     * 显示消息对话框
     *
     * @param context
     * @param title
     * @param message
     * @param cancelable
     */
    public static void showAlertDialog(Context context, String title, String message, boolean cancelable) {
        // Icon 0 gives no icon, and the null handler makes the next overload attach an OK button
        // that only dismisses.
        showAlertDialog(context, 0, title, message, cancelable, null);
    }

    /**
     * 显示消息对话框
     *
     * @param context           {@link Context}
     * @param iconDrawableResId {@link Drawable}
     * @param title             {@link String}
     * @param message           {@link String}
     * @param cancelable        <code>true</code> 可以点击消息框以外的区域关闭消息框，<code>false</code>不能关闭消息框
     * @param clickHandler      {@link DialogInterface.OnClickListener}
     */
    public static void showAlertDialog(Context context, int iconDrawableResId, String title,
                                       String message, boolean cancelable, final DialogInterface.OnClickListener clickHandler) {

        // Only a positive button labelled with the platform OK string is added; clickHandler
        // replaces the default dismiss-only handler when given.
        Builder builder = createDialogBuilder(context, iconDrawableResId, title, message, cancelable);
        if (GeneralUtil.isNull(clickHandler)) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(android.R.string.ok, clickHandler);
        }
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示消息对话框
     *
     * @param context              {@link Context}
     * @param iconDrawableResId    {@link Drawable}
     * @param title                {@link String}
     * @param message              {@link String}
     * @param cancelable           <code>true</code> 可以点击消息框以外的区域关闭消息框，<code>false</code>不能关闭消息框
     * @param positiveResId        确认按钮显示的文本资源id
     * @param positiveClickHandler {@link DialogInterface.OnClickListener}
     */
    public static void showAlertDialog(Context context, int iconDrawableResId, String title,
                                       String message, boolean cancelable, int positiveResId,
                                       final DialogInterface.OnClickListener positiveClickHandler) {

        // Like the previous overload, but the positive label comes from positiveResId, which must
        // name a valid string resource.
        Builder builder = createDialogBuilder(context, iconDrawableResId, title, message, cancelable);

        if (GeneralUtil.isNull(positiveClickHandler)) {
            builder.setPositiveButton(positiveResId, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            builder.setPositiveButton(positiveResId, positiveClickHandler);
        }
        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * 显示消息对话框
     *
     * @param context              {@link Context}
     * @param iconDrawableResId    {@link Drawable}
     * @param title                {@link String}
     * @param message              {@link String}
     * @param cancelable           <code>true</code> 可以点击消息框以外的区域关闭消息框，<code>false</code>不能关闭消息框
     * @param positiveResId        确认按钮显示的文本资源id
     * @param positiveClickHandler {@link DialogInterface.OnClickListener}
     * @param negativeResId        取消按钮显示的文本资源id
     * @param negativeClickHandler {@link DialogInterface.OnClickListener}
     */
    public static void showAlertDialog(Context context, int iconDrawableResId, String title,
                                       String message, boolean cancelable, int positiveResId,
                                       DialogInterface.OnClickListener positiveClickHandler, int negativeResId,
                                       DialogInterface.OnClickListener negativeClickHandler) {
        // Both handlers are passed as given with no dismiss-only default, and both resource ids
        // must name valid strings.
        Builder builder = createDialogBuilder(context, iconDrawableResId, title, message, cancelable);
        builder.setPositiveButton(positiveResId, positiveClickHandler);
        builder.setNegativeButton(negativeResId, negativeClickHandler);
        Dialog dialog = builder.create();
        dialog.show();
    }

    public static void showConfirmDialog(Context context, int iconDrawableResId, String title,
                                         String message, boolean cancelable, int positiveResId,
                                         final DialogInterface.OnClickListener positiveClickHandler) {
        // Zero negative and neutral ids become null texts further down, so the dialog still gets a
        // default Cancel button but no neutral one.
        showConfirmDialog(context, iconDrawableResId, title, message, cancelable, positiveResId,
                positiveClickHandler, 0, null, 0, null);
    }

    public static void showConfirmDialog(Context context, String title, String message,
                                         boolean cancelable, int positiveResId,
                                         final DialogInterface.OnClickListener positiveClickHandler, int negativeResId,
                                         DialogInterface.OnClickListener negativeClickHandler) {
        showConfirmDialog(context, 0, title, message, cancelable, positiveResId, positiveClickHandler,
                negativeResId, negativeClickHandler, 0, null);
    }

    public static void showConfirmDialog(Context context,
                                         int iconDrawableResId, String title, String message, boolean cancelable, int positiveResId,
                                         DialogInterface.OnClickListener positiveClickHandler, int negativeResId,
                                         DialogInterface.OnClickListener negativeClickHandler, int neutralResId,
                                         DialogInterface.OnClickListener neutralClickHandler) {

        // A resource id of 0 turns into null text, which the full createDialogBuilder replaces
        // with OK or Cancel for the first two buttons and treats as "no button" for the neutral
        // one.
        showConfirmDialog(context, iconDrawableResId, title, message, cancelable,
                (positiveResId == 0) ? null : context.getString(positiveResId), positiveClickHandler,
                (negativeResId == 0) ? null : context.getString(negativeResId), negativeClickHandler,
                (neutralResId == 0) ? null : context.getString(neutralResId), neutralClickHandler);
    }

    /**
     * 显示消息对话框
     *
     * @param context              {@link Context}
     * @param iconDrawableResId    {@link Drawable}
     * @param title                {@link String}
     * @param message              {@link String}
     * @param cancelable           <code>true</code> 可以点击消息框以外的区域关闭消息框，<code>false</code>不能关闭消息框
     * @param positiveMsg          确认按钮显示的文本
     * @param positiveClickHandler {@link DialogInterface.OnClickListener}
     * @param negativeMsg          取消按钮显示的文本
     * @param negativeClickHandler {@link DialogInterface.OnClickListener}
     * @param neutralMsg           中间按钮显示的文本
     * @param neutralClickHandler  {@link DialogInterface.OnClickListener}
     */
    public static void showConfirmDialog(Context context,
                                         int iconDrawableResId, String title, String message, boolean cancelable, String positiveMsg,
                                         DialogInterface.OnClickListener positiveClickHandler, String negativeMsg, DialogInterface.OnClickListener negativeClickHandler,
                                         String neutralMsg, DialogInterface.OnClickListener neutralClickHandler) {
        // Any exception from building or showing the dialog is printed and the dialog is simply
        // not shown.
        try {

            Builder builder = createDialogBuilder(context, iconDrawableResId, title, message, cancelable,
                    positiveMsg, positiveClickHandler, negativeMsg, negativeClickHandler, neutralMsg,
                    neutralClickHandler);
            Dialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示默认Notification
     *
     * @param context
     * @param iconResId
     * @param title
     * @param content
     * @param miniContent
     * @param miniBsContent
     * @param _intent
     */
    public static void showDefaultNotification(Context context, int iconResId, int title, int content,
                                               int miniContent, RemoteViews miniBsContent, PendingIntent _intent) {
        // Id 0 is mapped to defaultNotificationId in showNotification, so repeated default
        // notifications overwrite each other.
        showNotification(context, 0, iconResId, title, content, miniContent, miniBsContent, _intent);
    }

    public static void showDefaultNotification(Context context, int iconResId, CharSequence title,
                                               CharSequence content, CharSequence miniContent, RemoteViews miniBsContent,
                                               PendingIntent _intent) {
        showNotification(context, 0, iconResId, title, content, miniContent, miniBsContent, _intent);
    }

    public static void showNotification(Context context, int _noticeId, int iconResId, int title,
                                        int content, int miniContent, RemoteViews miniBsContent, PendingIntent _intent) {
        // getText keeps any styling in the string resources; every id must be valid or Resources
        // throws.
        showNotification(context, _noticeId, iconResId, context.getText(title), context.getText(content),
                context.getText(miniContent), miniBsContent, _intent);
    }

    public static void showNotification(Context context, int _noticeId, int iconResId, CharSequence title,
                                        CharSequence content, CharSequence miniContent, RemoteViews miniBsContent,
                                        PendingIntent _intent) {
        // This path always cancels an existing notification with the same id before posting.
        showNotification(context, _noticeId, iconResId, title, content, miniContent, miniBsContent,
                _intent, true);
    }

    /**
     * 显示Notification
     *
     * @param context
     * @param _noticeId     0为默认的消息id
     * @param iconResId
     * @param title
     * @param content
     * @param miniContent
     * @param miniBsContent
     * @param _intent
     * @param cleanOld
     */
    public static void showNotification(Context context, int _noticeId, int iconResId,
                                        CharSequence title, CharSequence content, CharSequence miniContent,
                                        RemoteViews miniBsContent, PendingIntent _intent, boolean cleanOld) {

        // For example, _noticeId 0 posts under defaultNotificationId, while _noticeId 5 posts
        // under 5 and only replaces an earlier notification with id 5.
        int noticeId = (_noticeId == 0) ? defaultNotificationId : _noticeId;

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelling first removes the old entry with the same id before the new one is posted,
        // rather than updating it in place.
        if (cleanOld) {
            notificationManager.cancel(noticeId);
        }

        Notification notification = null;

        // The deprecated constructor takes the small icon, the ticker text (here the title) and
        // the timestamp shown.
        notification = new Notification(iconResId, title, System.currentTimeMillis());
        // Without a custom layout the system's template shows these texts; a tap sends the intent.
        notification.extras.putCharSequence(Notification.EXTRA_TITLE, title);
        notification.extras.putCharSequence(Notification.EXTRA_TEXT, content);
        notification.contentIntent = _intent;

        // A supplied RemoteViews replaces the standard layout, so the title and text extras are
        // then shown only if that layout shows them.
        if (GeneralUtil.isNotNull(miniBsContent)) {
            notification.contentView = miniBsContent;
        }

        notificationManager.notify(noticeId, notification);
    }

    /**
     * 取消默认的消息
     */
    public static void cancelDefaultNotification(Context context) {
        cancelNotification(context, 0);
    }

    /**
     * 取消消息
     */
    public static void cancelNotification(Context context, int _noticeId) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The same 0-to-default mapping as showNotification, so cancelNotification(context, 0)
        // removes what the default helpers posted.
        int noticeId = (_noticeId == 0) ? defaultNotificationId : _noticeId;
        notificationManager.cancel(noticeId);
    }


    /**
     * 创建弹出窗口
     *
     * @param activity
     * @param layoutResId
     */
    public static PopupWindow createPopupWindow(Activity activity, int layoutResId) {
        // Wrap-content size, touchable, touchable outside and focusable.
        return createPopupWindow(activity, layoutResId, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true, true, true);
    }

    /**
     * 创建弹出窗口
     *
     * @param activity
     * @param layoutResId
     * @param width
     * @param height
     */
    public static PopupWindow createPopupWindow(Activity activity, int layoutResId, int width,
                                                int height) {
        return createPopupWindow(activity, layoutResId, width, height, true, true, true);
    }

    /**
     * 创建弹出窗口
     *
     * @param activity
     * @param layoutResId
     * @param width
     * @param height
     * @param touchable
     * @param outsideTouchable
     * @param focusable
     */
    public static PopupWindow createPopupWindow(Activity activity, int layoutResId, int width,
                                                int height, boolean touchable, boolean outsideTouchable, boolean focusable) {

        // Inflating with a null parent ignores the layout_ attributes of the layout's root, so the
        // popup's size comes only from width and height.
        View contentView = activity.getLayoutInflater().inflate(layoutResId, null);

        // Focusable is fixed at construction, while touchability is set on the created window.
        PopupWindow popupWindow = new PopupWindow(contentView, width, height, focusable);

        popupWindow.setTouchable(touchable);
        popupWindow.setOutsideTouchable(outsideTouchable);

        return popupWindow;

    }

    /**
     * 将dp值按屏幕密度转换为px
     *
     * @param dpValue
     */
    public static int calDpi2px(int dpValue) {
        // Zero returns at once without touching the context, so calDpi2px(0) works even before
        // init.
        if (dpValue == 0) {
            return dpValue;
        }
        // Density is read once from the stored context and reused for every later conversion.
        if (screenDensity < 0) {
            screenDensity = getGlobalApplicationContext().getResources().getDisplayMetrics().density;
        }
        // For example, 10 dp at density 1.5 gives 15.0, which GeneralUtil.roundToInt turns into
        // the pixel count; negative dp values are scaled the same way.
        return GeneralUtil.roundToInt(dpValue * screenDensity);
    }

    /**
     * 获取屏幕分辨率
     */
    public static int[] getScreenSize() {
        // Width and height are read once; later calls return the same cached array without
        // re-reading the display metrics.
        if (screenSize == null) {
            screenSize = new int[2];
            DisplayMetrics dm = getGlobalApplicationContext().getResources().getDisplayMetrics();
            screenSize[0] = dm.widthPixels;
            screenSize[1] = dm.heightPixels;
        }
        return screenSize;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth() {
        return getScreenSize()[0];
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight() {
        return getScreenSize()[1];
    }

    /**
     * 通过URI获取Bitmap
     *
     * @param context
     * @param uri
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // Opens the content through the resolver and decodes it with default options; any failure
        // returns null, and the stream is closed in every case once opened.
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            stream = context.getContentResolver().openInputStream(uri);
            if (GeneralUtil.isNotNull(stream)) {
                bitmap = BitmapFactory.decodeStream(stream, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (GeneralUtil.isNotNull(stream)) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * 获取绘制Bitmap用的Paint
     */
    public static Paint getDrawBitmapPaint() {
        // Anti-alias, bitmap filtering and dither are set once; a caller that changes the returned
        // Paint changes it for all callers.
        if (GeneralUtil.isNull(bitmapPaint)) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);
        }
        return bitmapPaint;
    }

    /**
     * 获取当前应用版本号
     */
    public static int getCurrentVersion() {
        // Reads the version code of the stored context's package; 0 is returned when the lookup
        // throws.
        int versionCode = 0;
        try {
            versionCode = getGlobalApplicationContext().getPackageManager().getPackageInfo(
                    getGlobalApplicationContext().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取当前应用版本名称
     */
    public static String getCurrentVersionName() {
        // Returns "" when the package lookup throws.
        String versionName = "";
        try {
            versionName = getGlobalApplicationContext().getPackageManager().getPackageInfo(
                    getGlobalApplicationContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取应用图标
     */
    public static Drawable getApplicationIcon() {
        // Returns the icon of the stored context's package, or null when the lookup throws.
        try {
            return getGlobalApplicationContext().getPackageManager().getApplicationIcon(
                    getGlobalApplicationContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取应用名称
     */
    public static String getApplicationLabel() {
        // Uses the stored context's package name, unlike getApplicationName below, which asks for
        // WeltatraGame's package name; null on failure.
        try {
            ApplicationInfo info = getGlobalApplicationContext().getPackageManager().getApplicationInfo(
                    getGlobalApplicationContext().getPackageName(), 0);
            return getGlobalApplicationContext().getPackageManager().getApplicationLabel(info).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 判断手机是否Root
     */
    public static boolean isRoot() {
        // Reports true only when the "/root" directory can be listed by this process; an
        // unreadable or missing directory returns false, as does any exception.
        try {
            String[] paths = {"/root"};
            for (String path : paths) {
                File file = new File(path);
                // list() gives null, without throwing, where the folder cannot be read
                if (null == file.list()) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 读取wifi连接的mac地址
     */
    public static String getMacAddress() {

        // Stays "" if the Wi-Fi service or connection info throws.
        String strMac = "";

        try {
            final WifiManager wifi = (WifiManager) getGlobalApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            strMac = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null address from the system is turned into "" so callers never get null.
        if (GeneralUtil.isNull(strMac)) {
            return "";
        }
        DebugLog.logWarn(logTag, "wifi mac: "
                + strMac);

        return strMac;
    }

    /**
     * 获取程序缓存目录地址，优先使用SD Card存储空间，如外部存储不可用使用系统缓存空间
     *
     * @return 缓存目录路径
     */
    public static String getBaseCachePath() {
        String cachedPath = null;

        // External cache is used only when the storage is mounted and its root directory reports
        // writable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.getExternalStorageDirectory().canWrite()) {

            cachedPath = getGlobalApplicationContext().getExternalCacheDir().getAbsolutePath()
                    .concat(File.separator);
        }

        // Falls back to the internal cache directory when the external path was not chosen; both
        // results end with a separator so file names can be appended.
        if (GeneralUtil.isEmpty(cachedPath)) {
            cachedPath = getGlobalApplicationContext().getCacheDir().getPath().concat(File.separator);
        }
        return cachedPath;
    }

    /**
     * A null view is ignored; the keyboard is hidden for the window the view is attached to, with
     * flags 0.
     */
    public static void hideSoftInputFromWindow(View view) {
        if (GeneralUtil.isNotNull(view)) {
            InputMethodManager imm = (InputMethodManager) getGlobalApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 设置视图的显示状态
     *
     * @param resIds
     */
    public static final void visibleViews(Activity activity, int visibility, int... resIds) {
        // Ids that do not exist in the activity's layout are skipped silently.
        for (int resId : resIds) {
            View view = activity.findViewById(resId);
            if (GeneralUtil.isNotNull(view)) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * 设置视图的显示状态
     *
     * @param viewNames
     */
    public static final void visibleViews(Activity activity, int visibility, String... viewNames) {
        for (String viewName : viewNames) {
            // Each name is turned into a view id through getIdResId, so names must match ids
            // declared in the app package; unknown names resolve to no view and are skipped.
            View view = activity.findViewById(getIdResId(viewName));
            if (GeneralUtil.isNotNull(view)) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * 设置视图的显示状态
     *
     * @param views
     */
    public static final void visibleViews(int visibility, View... views) {
        // Null entries in the array are skipped.
        for (View view : views) {
            if (GeneralUtil.isNotNull(view)) {
                view.setVisibility(visibility);
            }
        }
    }

    /**
     * 给视图设置响应点击事件
     **/
    public static final void setViewClickEvent(Activity activity, View.OnClickListener listener, int... viewId) {
        // Nothing happens when the listener is null or no ids are given; ids with no matching view
        // are skipped.
        if (GeneralUtil.isNotNull(listener) && GeneralUtil.isNotEmpty(viewId)) {
            for (int vd : viewId) {
                View view = activity.findViewById(vd);
                if (GeneralUtil.isNotNull(view)) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * 给视图设置响应点击事件
     **/
    public static final void setViewClickEvent(Activity activity, View.OnClickListener listener, String... viewNames) {
        // Same as the id form, but each name is first resolved to an id in the app package.
        if (GeneralUtil.isNotNull(listener) && GeneralUtil.isNotEmpty(viewNames)) {
            for (String viewName : viewNames) {
                View view = activity.findViewById(getIdResId(viewName));
                if (GeneralUtil.isNotNull(view)) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * 给视图父实例查询视图设置响应点击事件
     **/
    public static final void setViewClickEvent(View va, View.OnClickListener listener, int... viewId) {
        // Searches only under va, which must itself be non-null.
        if (GeneralUtil.isNotNull(listener) && GeneralUtil.isNotEmpty(viewId)) {
            for (int vd : viewId) {
                View view = va.findViewById(vd);
                if (GeneralUtil.isNotNull(view)) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }


    /**
     * 给视图设置响应点击事件
     **/
    public static final void setViewClickEvent(View.OnClickListener listener, View... views) {
        // Null views in the array are skipped; a null listener or an empty array does nothing.
        if (GeneralUtil.isNotNull(listener) && GeneralUtil.isNotEmpty(views)) {
            for (View view : views) {
                if (GeneralUtil.isNotNull(view)) {
                    view.setOnClickListener(listener);
                }
            }
        }
    }

    /**
     * 查询服务是否运行
     */
    public static final boolean isServiceRunning(String className) {
        // Uses the stored context, so init must have run.
        return isServiceRunning(getGlobalApplicationContext(), className);
    }

    /**
     * 查询服务是否运行
     */
    public static final boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 40 running services are inspected; a service outside that list is reported as
        // not running.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(40);
        boolean running = false;
        if (GeneralUtil.isNotEmpty(list)) {
            for (ActivityManager.RunningServiceInfo r : list) {
                // Matches the full class name exactly; the first match ends the scan.
                if (r.service.getClassName().toString().equals(className)) {
                    running = true;
                    break;
                }
            }
        }
        return running;
    }

    /**
     * 查询是否存在该intent的客户端
     */
    public static final boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the ones
        // startActivity with an implicit intent can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * 发送区分用户操作的消息广播
     *
     * @param itemIdentifier 广播接收的itemIdentifier
     * @param actionId       接收広播的活动标识
     * @param context        当前活动对象
     */
    public static void sendBroadcast(String itemIdentifier, int actionId, Context context) {

        // The identifier becomes the broadcast action, so only receivers registered for that exact
        // action get it, with actionId under "APPAAME_CODE".
        Intent intent = new Intent();
        intent.setAction(itemIdentifier);
        intent.putExtra("APPAAME_CODE", actionId);
        context.sendBroadcast(intent);
    }


    /**
     * 发送区分用户操作的消息广播
     *
     * @param itemIdentifier 广播接收的itemIdentifier
     * @param actionId       接收広播的活动标识
     * @param type           类型，放入key_type
     * @param context        当前活动对象
     */
    public static void sendBroadcast(String itemIdentifier, int actionId, int type, Context context) {

        // The type travels in a Bundle merged into the extras under "key_type", next to actionId
        // under "APPAAME_CODE".
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setAction(itemIdentifier);
        intent.putExtra("APPAAME_CODE", actionId);
        bundle.putInt("key_type", type);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }


    /**
     * 登录成功之后发送广播
     *
     * @param isExit         是否发送36而不是35的活动标识（仅菜单标识时）
     * @param type           登录成功方式
     * @param context        活动Activily
     * @param itemIdentifier 广播接收的itemIdentifier
     */
    public static void sendLoginSuccessBroadcast(boolean isExit, int type, Context context, String itemIdentifier) {
        // The two menu identifiers send to the package-name action, with SWITCHACCOUNT when isExit
        // is set and LOGINSUCCESS otherwise. Any other identifier is used as the action itself and
        // always gets LOGINSUCCESS, whatever isExit is. The activity close and menu refresh run after
        // the broadcast in both cases.
        if ("flag_menu".equals(itemIdentifier) || "flag_manual_menu".equals(itemIdentifier)) {
            if (isExit) {
                ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_WELTATRA_ACTION_MESSAGE_POSTFIX"), WeltatraGameCode.SWITCHACCOUNT, type, context);
            } else {
                ActivityHelper.sendBroadcast(WeltatraGame.getPackageName().concat("_WELTATRA_ACTION_MESSAGE_POSTFIX"), WeltatraGameCode.LOGINSUCCESS, type, context);
            }
        } else {
            ActivityHelper.sendBroadcast(itemIdentifier, WeltatraGameCode.LOGINSUCCESS, type, context);
        }
        com.weltatra.android.sdk.SdkNavigator.closeActivityAndRefreshMenu(context, itemIdentifier);
    }

    /**
     * 发送区分用户操作的消息广播
     *
     * @param itemIdentifier 广播接收的itemIdentifier
     * @param actionId       接收広播的活动标识
     * @param context        当前活动对象
     * @param bundle         数据
     */
    public static final void sendBroadcast(String itemIdentifier, int actionId, Context context,
                                           Bundle bundle) {
        // The caller's bundle is merged into the extras after "APPAAME_CODE" is set, so a bundle
        // carrying the same key overrides actionId.
        Intent intent = new Intent();
        intent.setAction(itemIdentifier);
        intent.putExtra("APPAAME_CODE", actionId);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * 发送区分用户操作的消息广播
     *
     * @param itemIdentifier 广播接收的itemIdentifier
     * @param actionId       接收広播的活动标识
     * @param type           类型，放入key_type
     * @param context        当前活动对象
     * @param bundle         数据
     */
    public static final void sendBroadcast(String itemIdentifier, int actionId, int type, Context context,
                                           Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(itemIdentifier);
        intent.putExtra("APPAAME_CODE", actionId);
        // key_type is written into the caller's own bundle, which is therefore changed after this
        // call.
        bundle.putInt("key_type", type);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * SDCard写入权限判断，低于Android 6.0时视为已授权
     */
    public static boolean checkPermission_WRITE_EXTERNAL_STORAGE() {
        boolean granted = false;
        // Traced: below API 23 the first test is false, so the result is true. From API 23 the
        // inner "below M" test is false, so the result is false only when WRITE_EXTERNAL_STORAGE
        // is not granted and true otherwise.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(getGlobalApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            granted = false;
        } else {
            granted = true;
        }
        return granted;
    }

    /**
     * 手机中间四位数转化为*
     *
     * @param mobile
     */
    public static String maskPhone(String mobile) {
        // Only input that GeneralUtil.isValidPhone accepts is masked; anything else gives "".
        // Characters at positions 3 to 6 are replaced, so "12345678901" becomes "123****8901".
        if (GeneralUtil.isValidPhone(mobile)) {
            StringBuffer addr = new StringBuffer(mobile);
            String res = addr.replace(3, 7, "****").toString();
            return res;
        }
        return "";
    }

    /**
     * The settings screen is opened for the game's package name from WeltatraGame, not for the
     * context's package.
     */
    public static void openSetting(Context context) {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Extra key used on the old path below API 9, with "pkg" substituted on API 8.
        String pkg = "com.android.settings.ApplicationPkgName";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // From API 9 the standard app-details action is used with a "package:" data URI.
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", WeltatraGame.getPackageName(), null));
        } else {
            // Below API 9 the settings app's InstalledAppDetails screen is opened directly and the
            // package name is passed in an extra whose key depends on the version.
            if (sdkVersion == Build.VERSION_CODES.FROYO) {
                pkg = "pkg";
            }
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(pkg, WeltatraGame.getPackageName());
        }
        // Started with the given context, so a non-activity context may need a new-task flag that
        // is not set here.
        context.startActivity(intent);

    }

    /**
     * 渠道检查，始终返回true
     *
     * @param channel
     */
    public static boolean checkChannel(String channel) {
        return true;
    }

    /**
     * 进入支付中心
     *
     * @param con
     */
    public static void enterPaymentCenter(Context con) {
        // Opens the payment center with two empty strings and a null final argument.
        WeltatraGame.getInstance().enterPaymentCenter(con, "", "", null);
    }

    /**
     * 获取应用程序名称
     */
    public static String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getGlobalApplicationContext().getPackageManager();
            // Looks up WeltatraGame's package name rather than the stored context's package.
            applicationInfo = packageManager.getApplicationInfo(
                    WeltatraGame.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        // A missing package leaves applicationInfo null, and the method then returns null instead
        // of a label.
        String applicationName = null == applicationInfo ? null
                : packageManager.getApplicationLabel(applicationInfo).toString();
        return applicationName;
    }
}
