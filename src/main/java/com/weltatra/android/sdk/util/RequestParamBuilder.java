/*
 * Builds the query strings and form pairs the SDK sends: device and network facts, account and
 * role fields from AccountManager, and a timestamped hash. buildSignedParams, buildReportParams
 * and buildDeviceInfo join key=value pairs with & and pass the result through
 * PayloadCodec.encodeDefault. buildRoleParams returns plain text. Device identity comes from
 * getSid, which prefers a UUID kept in the files directory, then a digit string made from build
 * properties, then the system serial. getWifiBssid stores the first BSSID it sees in a file that
 * getCachedBssid reads back.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;

import com.weltatra.android.sdk.data.AccountManager;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestParamBuilder
{
    private static final String TAG = RequestParamBuilder.class.getSimpleName();
    /**
     * Holds the most recent buildSignedParams result and is overwritten on every call; nothing
     * else in this class reads it.
     */
    private static String signedParams;

    public RequestParamBuilder() {
    }

    public static String buildSignedParams() {
        ConnectivityManager conn = (ConnectivityManager)ActivityHelper.getGlobalApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        NetworkInfo activeNet = conn.getActiveNetworkInfo();
        String ts = currentTimestamp();
        StringBuilder sb = new StringBuilder();
        sb.append("sid=").append(getSid() );
        sb.append("&sid2=").append(getSid2());
        sb.append("&dt=").append("50");

        sb.append("&mtype=").append(android.os.Build.MANUFACTURER);
        sb.append("&lang=").append(AppUtil.getLocaleCode());
        // net is 1 for wifi, 2 for any other active network, and empty when offline.
        // buildReportParams sends 0 in the offline case instead.
        sb.append("&net=").append((activeNet != null) ? (("wifi".equalsIgnoreCase(activeNet.getTypeName()) ? "1" : "2")) : "");
        sb.append("&mac=").append(ActivityHelper.getMacAddress());
        sb.append("&osver=").append(android.os.Build.VERSION.RELEASE);
        sb.append("&sdk_ver=").append("2.0.0.2");
        sb.append("&adtid=").append("");

        sb.append("&token=").append("");
        sb.append("&openid=").append("");
        sb.append("&app_id=").append(AccountManager.getInstance().getAppId());
        sb.append("&pt=").append("11");
        // Values are appended as-is with no URL encoding. Null account fields become empty values
        // so they never appear as the text "null".
        sb.append("&channel=").append(GeneralUtil.isNull(AccountManager.getInstance().getChannel()) ? "" : AccountManager.getInstance().getChannel());

        sb.append("&ver=").append(ActivityHelper.getCurrentVersionName());
        sb.append("&uno=").append("");
        sb.append("&user_id=").append(GeneralUtil.isNull(AccountManager.getInstance().getUserId()) ? "" : AccountManager.getInstance().getUserId());
        sb.append("&loginkey=").append(GeneralUtil.isNull(AccountManager.getInstance().getLoginKey()) ? "" : AccountManager.getInstance().getLoginKey());
        sb.append("&nickname=").append(GeneralUtil.isNull(AccountManager.getInstance().getUserToken()) ? "" : AccountManager.getInstance().getUserToken());
        sb.append("&login_name=").append(GeneralUtil.isNull(AccountManager.getInstance().getLoginName()) ? "" : AccountManager.getInstance().getLoginName());
        sb.append("&mobile=").append(GeneralUtil.isNull(AccountManager.getInstance().getMobile()) ? "" : AccountManager.getInstance().getMobile());
        sb.append("&mode=").append(GeneralUtil.isNull(AccountManager.getInstance().getLoginType()) ? "" : AccountManager.getInstance().getLoginType());
        sb.append("&isbbsbind=").append("");
        sb.append("&usertoken=").append(GeneralUtil.isNull(AccountManager.getInstance().getUserToken()) ? "" : AccountManager.getInstance().getUserToken());

        // sd hashes the formatted boot time, and sq is the persisted UUID. sid uses that same UUID
        // whenever it is available, so the two normally match.
        sb.append("&sd=").append(HashUtil.hash(getBootTime()));
        sb.append("&sq=").append(getOrCreateUuid());
        // Reading the BSSID here also seeds the cache file when it is empty, so lbssid can differ
        // from bssid once the device joins another network.
        sb.append("&bssid=").append(getWifiBssid());
        sb.append("&lbssid=").append(getCachedBssid());

        sb.append("&role_id=").append(GeneralUtil.isNull(AccountManager.getInstance().getRoleId()) ? "" : AccountManager.getInstance().getRoleId());
        sb.append("&role_name=").append(GeneralUtil.isNull(AccountManager.getInstance().getRoleName()) ? "" : AccountManager.getInstance().getRoleName());
        sb.append("&role_level=").append(GeneralUtil.isNull(AccountManager.getInstance().getRoleLevel()) ? "" : AccountManager.getInstance().getRoleLevel());
        sb.append("&area_server_id=").append(GeneralUtil.isNull(AccountManager.getInstance().getAreaId()) ? "" : AccountManager.getInstance().getAreaId());
        sb.append("&area_server_name=").append(GeneralUtil.isNull(AccountManager.getInstance().getAreaName()) ? "" : AccountManager.getInstance().getAreaName());

        sb.append("&company=").append(AccountManager.getInstance().getCompany());
        sb.append("&system=").append("Android");
        sb.append("&timestamp=").append(ts);
        // Hashes appId, channel, mac, sid, ts and appKey concatenated with no separators. ts is
        // the same value sent as timestamp, so both come from a single clock read. Concatenation
        // renders a null channel as "null" here, even though the channel field itself is sent
        // empty.
        sb.append("&safety=").append(HashUtil.hash(AccountManager.getInstance().getAppId() + AccountManager.getInstance().getChannel() + ActivityHelper.getMacAddress() + getSid() + ts + AccountManager.getInstance().getAppKey()));
        signedParams = PayloadCodec.encodeDefault(sb.toString());
        return signedParams;
    }

    public static String buildRoleParams()
    {
        // Starts with & and is not encoded, so it can be appended to an existing query string.
        StringBuilder sb = new StringBuilder();
        sb.append("&role_level=").append(GeneralUtil.isNull(AccountManager.getInstance().getRoleLevel()) ? "" : AccountManager.getInstance().getRoleLevel());
        sb.append("&channel=").append(GeneralUtil.isNull(AccountManager.getInstance().getChannel()) ? "" : AccountManager.getInstance().getChannel());
        sb.append("&sid=").append(getSid());
        sb.append("&sid2=").append(getSid2());
        sb.append("&mtype=").append(android.os.Build.MANUFACTURER);
        sb.append("&lang=").append(AppUtil.getLocaleCode());
        sb.append("&mac=").append(ActivityHelper.getMacAddress());
        sb.append("&osver=").append(android.os.Build.VERSION.RELEASE);
        sb.append("&sdk_ver=").append("2.0.0.2");
        sb.append("&ver=").append(ActivityHelper.getCurrentVersionName());
        sb.append("&loginkey=").append(GeneralUtil.isNull(AccountManager.getInstance().getLoginKey()) ? "" : AccountManager.getInstance().getLoginKey());
        sb.append("&system=").append("Android");
        return sb.toString();
    }

    /**
     * Same signing scheme as buildSignedParams but a different field set, which adds device_model
     * and device_type. The net field here is 0 when offline.
     */
    public static String buildReportParams(Context context) {
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNet = conn.getActiveNetworkInfo();
        String ts = currentTimestamp();

        StringBuilder sb = new StringBuilder();
        sb.append("app_id=").append(AccountManager.getInstance().getAppId());
        sb.append("&channel=").append(AccountManager.getInstance().getChannel());
        sb.append("&mac=").append(ActivityHelper.getMacAddress());
        sb.append("&sid=").append(getSid() );
        sb.append("&sid2=").append(getSid2());
        sb.append("&sdk_ver=").append("2.0.0.2");
        sb.append("&os_ver=").append(android.os.Build.VERSION.RELEASE);
        sb.append("&device_model=").append(android.os.Build.MODEL);
        sb.append("&device_type=").append(getDeviceType(context));
        sb.append("&lang=").append(AppUtil.getLocaleCode());
        sb.append("&net=").append((activeNet != null) ? (("wifi".equalsIgnoreCase(activeNet.getTypeName()) ? "1" : "2")) : "0");
        sb.append("&area_server_id=").append(GeneralUtil.isNotNull(AccountManager.getInstance().getAreaId()) ? AccountManager.getInstance().getAreaId() : "");
        sb.append("&area_server_name=").append(GeneralUtil.isNotNull(AccountManager.getInstance().getAreaName()) ? AccountManager.getInstance().getAreaName() : "");
        sb.append("&user_id=").append(GeneralUtil.isNotNull(AccountManager.getInstance().getUserId()) ? AccountManager.getInstance().getUserId() : "");
        sb.append("&role_id=").append(GeneralUtil.isNotNull(AccountManager.getInstance().getRoleId()) ? AccountManager.getInstance().getRoleId() : "");
        sb.append("&role_name=").append(GeneralUtil.isNotNull(AccountManager.getInstance().getRoleName()) ? AccountManager.getInstance().getRoleName() : "");
        sb.append("&role_level=").append(GeneralUtil.isNotNull(AccountManager.getInstance().getRoleLevel()) ? AccountManager.getInstance().getRoleLevel() : "");
        sb.append("&timestamp=").append(ts);
        sb.append("&safety=").append(HashUtil.hash(AccountManager.getInstance().getAppId() + AccountManager.getInstance().getChannel() + ActivityHelper.getMacAddress() + getSid() + ts + AccountManager.getInstance().getAppKey()));
        // Logs the whole unencoded string, including user and role ids, before it is encoded.
        DebugLog.logInfo("WeltatraTD", "报道信息:  " + sb.toString());
        return PayloadCodec.encodeDefault(sb.toString());
    }

    public static String getSid2()
    {
        // A new ClientInfo is built on every call from the application context.
        ClientInfo clientInfo = new ClientInfo(ActivityHelper.getGlobalApplicationContext());
        return clientInfo.build().toString();
    }

    private static String currentTimestamp()
    {
        // Whole seconds since the epoch, truncated; for example, 12345678 ms gives "12345".
        return (System.currentTimeMillis() / 1000) + "";
    }

    public static ArrayList<NameValuePair> buildVersionParams()
    {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", "3"));
        // Uses the stored last-update time, or 1 when nothing has been stored under that key.
        params.add(new BasicNameValuePair("timestamp", PreferenceStore.getInstance().getLong("WELTATRA_KEY_LASTUPDATE_MENU", 1L) + ""));
        return params;
    }

    public static String buildDeviceInfo()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("appid=").append(AccountManager.getInstance().getAppId());
        sb.append("&sid=").append(getSid());
        sb.append("&mac=").append(ActivityHelper.getMacAddress());
        sb.append("&mtype=").append(Build.MANUFACTURER);
        sb.append("&os=").append(Build.VERSION.RELEASE);
        sb.append("&appver=").append(ActivityHelper.getCurrentVersionName());
        sb.append("&lan=").append(Locale.getDefault().getLanguage());
        sb.append("&crc=1234");
        return PayloadCodec.encodeDefault(sb.toString());
    }

    public static ArrayList<NameValuePair> buildAdParams(String adCode, int width, int height)
    {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("v", "3"));
        params.add(new BasicNameValuePair("ad", adCode));
        params.add(new BasicNameValuePair("width", width + ""));
        params.add(new BasicNameValuePair("height", height + ""));
        // The data field carries buildDeviceInfo's encoded string, not plain key=value text.
        params.add(new BasicNameValuePair("data", buildDeviceInfo()));
        params.add(new BasicNameValuePair("f", "1"));
        return params;
    }

    public static ArrayList<NameValuePair> buildTypeParams(String type)
    {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", type));
        return params;
    }

    public static String getSid()
    {
        // sid starts empty, so the first check always runs. Later sources are tried only while the
        // result is still empty.
        String sid = "";
        if (GeneralUtil.isEmpty(sid)) {
            sid = getOrCreateUuid();
        }
        if (GeneralUtil.isEmpty(sid)) {
            sid = buildFallbackId();
        }
        if (GeneralUtil.isEmpty(sid)) {
            sid = getSerialNumber();
        }
        return sid;
    }

    public static String getSerialNumber()
  {
    String serial = null;

    try
    {
      // android.os.SystemProperties is reached through reflection; any failure is swallowed and
      // leaves serial null.
      Class<?> c = Class.forName("android.os.SystemProperties");
      Method get = c.getMethod("get", new Class[] { String.class });
      serial = (String)get.invoke(c, new Object[] { "ro.serialno" });
    } catch (Exception ignored) {  }

    return serial;
  }

    public static String buildFallbackId() {
        // The result is "35" followed by one digit per Build field, that field's length mod 10:
        // fifteen chars in all. For example, a BRAND of length 6 adds the digit 6.
        StringBuilder bb = new StringBuilder();
        bb.append("35");
        bb.append(Build.BOARD.length() % 10);
        bb.append(Build.BRAND.length() % 10);
        bb.append(Build.CPU_ABI.length() % 10);
        bb.append(Build.DEVICE.length() % 10);
        bb.append(Build.DISPLAY.length() % 10);
        bb.append(Build.HOST.length() % 10);
        bb.append(Build.ID.length() % 10);
        bb.append(Build.MANUFACTURER.length() % 10);
        bb.append(Build.MODEL.length() % 10);
        bb.append(Build.PRODUCT.length() % 10);
        bb.append(Build.TAGS.length() % 10);
        bb.append(Build.TYPE.length() % 10);
        bb.append(Build.USER.length() % 10);
        return bb.toString();
    }

    public static String getBootTime()
    {
        long t = SystemClock.elapsedRealtime();
        // Boot instant equals wall clock minus time since boot; for example, 10,000,000 ms minus
        // 4,000,000 ms gives 6,000,000 ms. The formatted result uses the default time zone and
        // shifts if the wall clock is changed.
        long c = System.currentTimeMillis() - t;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date d = new Date(c);
        return sdf.format(d);
    }

    public static String getWifiBssid()
    {
        WifiManager wfm = (WifiManager)ActivityHelper.getGlobalApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String bssid = wfm.getConnectionInfo().getBSSID();
        try {
            // The cache is written only when it decodes empty, so the first BSSID seen is kept.
            // Later BSSIDs are returned but not stored, and any exception is printed and ignored.
            String cacheTemp = CodecUtil.decodeSafe(FileUtil.readFileText(FileUtil.getFilesDirPath().concat("weltatra_ua_file_ul")));
            if (GeneralUtil.isEmpty(cacheTemp))
            {
                String buffer = CodecUtil.encodeSafe(bssid);
                FileUtil.saveBytesToFile(buffer, FileUtil.getFilesDirPath(), "weltatra_ua_file_ul");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bssid;
    }

    public static String getCachedBssid()
    {
        String cacheTemp = CodecUtil.decodeSafe(FileUtil.readFileText(FileUtil.getFilesDirPath().concat("weltatra_ua_file_ul")));
        if (GeneralUtil.isNotEmpty(cacheTemp)) {
            return cacheTemp; }
        // A missing or empty cache gives "".
        return "";
    }

    public static String getOrCreateUuid()
    {
        // The file is read first, and a UUID is generated only when nothing usable is stored. If
        // encoding or saving throws, cacheTemp stays empty and "" is returned, so getSid moves on
        // to its fallbacks.
        String cacheTemp = CodecUtil.decodeSafe(FileUtil.readFileText(FileUtil.getFilesDirPath().concat("weltatra_ua_uuid_file_ul")));
        try {
            if (GeneralUtil.isEmpty(cacheTemp))
            {
                String uuid = UUID.randomUUID().toString();
                String buffer = CodecUtil.encodeSafe(uuid);
                FileUtil.saveBytesToFile(buffer, FileUtil.getFilesDirPath(), "weltatra_ua_uuid_file_ul");
                cacheTemp = uuid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (GeneralUtil.isNotEmpty(cacheTemp)) {
            return cacheTemp; }
        return "";
    }

    public static String getDeviceType(Context context)
    {
        return isLargeScreen(context) ? "2" : "1";
    }

    public static boolean isLargeScreen(Context context)
    {
        // The mask isolates the screen size class. Large and xlarge give device type "2"; small
        // and normal give "1".
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
