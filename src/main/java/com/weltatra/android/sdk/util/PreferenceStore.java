/*
 * Keeps one shared wrapper around a single SharedPreferences file at a time: either the app's
 * default file or a named private file. openPreferences switches which file the shared instance
 * uses, and currentName records which one is open. Every caller holds the same object, so opening
 * another file also redirects reads and writes made through references returned earlier. Writes
 * commit synchronously.
 */
package com.weltatra.android.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore
{
    /**
     * Stays null until the first openPreferences call.
     */
    private SharedPreferences prefs = null;
    /**
     * null means the default file is open, or that nothing has been opened yet.
     */
    private static String currentName = null;

    private static PreferenceStore instance = new PreferenceStore();

    private static Context getAppContext()
    {
        return ActivityHelper.getGlobalApplicationContext();
    }

    public static PreferenceStore getInstance()
    {
        return openPreferences(null);
    }

    @SuppressWarnings("deprecation")
    public static PreferenceStore openPreferences(String shareName)
    {
        if(instance == null) instance = new PreferenceStore();

        // Opens a file when nothing is open yet, or when the default is asked for while the
        // default is current. Otherwise it returns early if stringsEqual matches the request to
        // currentName, and switches files if not. For example, open("a") followed by open(null)
        // takes the last branch and moves back to the default file.
        if(GeneralUtil.isNull(instance.prefs) || (GeneralUtil.isEmpty(shareName) && GeneralUtil.isEmpty(currentName)))
        {
            // 需要打开的就是默认的
            if(GeneralUtil.isEmpty(shareName))
            {
                instance.prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
                // 强制设置为  null
                currentName = null;
            }
            else
            {
                instance.prefs = getAppContext().getSharedPreferences(shareName, Context.MODE_PRIVATE);
                currentName = shareName;
            }
        }
        else if(GeneralUtil.stringsEqual(shareName, currentName, true))
        {
            // 已经打开了相同的配置文件
            return instance;
        }
        else
        {
            if(GeneralUtil.isEmpty(shareName))
            {
                instance.prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
                // 强制设置为  null
                currentName = null;
            }
            else
            {
                instance.prefs = getAppContext().getSharedPreferences(shareName, Context.MODE_PRIVATE);
                currentName = shareName;
            }
        }
        return instance;
    }

    public String getString(String key)
    {
        // A missing key yields "" rather than null.
        return prefs.getString(key, "");
    }

    public long getLong(String key, long def)
    {
        return prefs.getLong(key, def);
    }

    public void putString(String key, String val)
    {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, val);
        // commit writes to disk before returning; its boolean result is ignored here.
        edit.commit();
    }

    public void putInt(String key, int val)
    {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, val);
        edit.commit();
    }

    public void putLong(String key, long val)
    {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, val);
        edit.commit();
    }
}
