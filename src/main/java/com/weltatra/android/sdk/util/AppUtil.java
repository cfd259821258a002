/*
 * Helpers for launching system activities and describing the device locale. They share text and an
 * optional image through an ACTION_SEND intent, open a URL in a viewer, test whether a package is
 * installed, hand an ad code to a PostRequestTask, and build a language-region code. getLocaleCode
 * fills the static regionMap through initRegionMap the first time it finds it empty.
 * RequestParamBuilder calls getLocaleCode for the lang field of its parameter strings.
 */
package com.weltatra.android.sdk.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.weltatra.android.sdk.WeltatraGame;
import com.weltatra.android.sdk.config.ApiConfig;
import com.weltatra.android.sdk.http.HttpTask;
import com.weltatra.android.sdk.http.PostRequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AppUtil
{
    private static final String TAG = AppUtil.class.getSimpleName();

    public static void shareContent(final Context context, String title, String content, String url, Bitmap shareImage, Boolean usePlatformActivity)
    {
        // The subject carries only the title, and the body joins title, content and url on
        // separate lines. String concatenation turns any null argument into the text "null".
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + content + "\n" + url);
        intent.setType("text/plain");
        if (null != shareImage) {
            // 图片放入媒体库，以 content 地址作为附件
            String imageUri = MediaStore.Images.Media.insertImage(context.getContentResolver(), shareImage, title, content);
            if (null != imageUri) {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
                intent.setType("image/*");
            }
        }
        // A chooser wraps the intent only when usePlatformActivity is exactly TRUE; null and FALSE
        // both send the intent directly. NEW_TASK is required when context is not an Activity.
        Intent target = Boolean.TRUE.equals(usePlatformActivity) ? Intent.createChooser(intent, title) : intent;
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(target);
    }

    /**
     * Sends ver=3, the ad code and the encoded device-info block as form fields, with the signed
     * common parameters beside them. Both callbacks are empty, so any response or error is
     * dropped.
     */
    public static void reportAdCode(String adCode)
    {
        ArrayList<NameValuePair> formNvps = new ArrayList<NameValuePair>();
        formNvps.add(new BasicNameValuePair("ver", "3"));
        formNvps.add(new BasicNameValuePair("adcode", adCode));
        formNvps.add(new BasicNameValuePair("data", RequestParamBuilder.buildDeviceInfo()));

        new PostRequestTask(ApiConfig.Urls.adCodeReportUrl, formNvps, RequestParamBuilder.buildSignedParams(), new HttpTask.RequestCallback()
        {
            @Override
            public void onError()
            {
            }

            @Override
            public void onResult(JSONObject responseJSON)
            {
            }
        });
    }

    public static void openUrl(String url, Context context)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        }
        catch(ActivityNotFoundException e)
        {
            // When no app handles ACTION_VIEW for the URI, a toast is shown instead. Its text is
            // found by resource name through GeneralUtil.getStringId in the package that
            // WeltatraGame reports.
            ActivityHelper.showToast(context.getString(GeneralUtil.getStringId(context, WeltatraGame.getPackageName(),
                    "weltatra_hint_intentview_error")));
        }
    }

    public static boolean isPackageInstalled(Context context,String pkgName)
    {
        // A null or empty name returns false without asking the PackageManager.
        if(pkgName == null||"".equals(pkgName)) return false;
        //获取PackageManager
        android.content.pm.PackageManager pm = context.getPackageManager();
        try
        {
            // Presence is judged only by whether getApplicationInfo throws NameNotFoundException.
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data.
            pm.getApplicationInfo(pkgName, android.content.pm.PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }
        catch(android.content.pm.PackageManager.NameNotFoundException e)
        {
            //未获取到则返回 False
            return false;
        }
    }

    /**
     * The result is the default language, plus "-" and a mapped region when regionMap has an entry
     * for that language. For example, zh with country TW gives "zh-tw". zh with CN has no CN key,
     * so it falls back to "default" and gives "zh-cn". en with US gives plain "en".
     */
    public static String getLocaleCode()
    {
        String code = "";
        if(GeneralUtil.isEmpty(regionMap)) initRegionMap();
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        code = lang;
        HashMap<String, String> langMap = regionMap.get(lang);
        if(GeneralUtil.isNotEmpty(langMap))
        {
            if(langMap.containsKey(country))
            {
                code += "-" + langMap.get(country);
            }
            else
            {
                // 如果包含
                if(langMap.containsKey("default"))
                {
                    code += "-" + langMap.get("default");
                }
            }
        }

        return code;
    }



    /**
     * Keyed by language code, then by upper-case country key. The "default" entry is used when the
     * country has no key of its own.
     */
    private static HashMap<String, HashMap<String, String>> regionMap = null;
    public static void initRegionMap()
    {
        // Each call builds a fresh map, so calling it again resets the table to the zh entries
        // alone.
        regionMap = new HashMap<String, HashMap<String, String>>();

        HashMap<String, String> zh = new HashMap<String, String>();
        zh.put("default","cn");
        zh.put("HANS", "cn");
        zh.put("HANT", "tw");
        zh.put("TW", "tw");

        regionMap.put("zh", zh);
    }

}
