/*
 * Update notice details read from JSON: content, title, URL, force-update flag and app version,
 * under the keys shown. It extends BaseModel, not ApiResult, and toJson starts from a new object,
 * so no result fields are included; NoticeMessage embeds it as its "data" object.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.util.GeneralUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo extends BaseModel {

    private String content;

    private String title;

    private String url;

    /**
     * Read with optString, so the flag stays a string and a missing key gives "".
     */
    private String forceUpdate;

    private String appVer;

    public UpdateInfo() {
    }

    public UpdateInfo(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        // With an object that fails the emptiness check, all fields stay as they were, which is
        // null after the default constructor.
        if (GeneralUtil.isNotEmpty(json)) {
            content = json.optString("content");
            title = json.optString("title");
            url = json.optString("url");
            forceUpdate = json.optString("forceupdate");
            appVer = json.optString("appver");
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("content", content);
            json.put("title", title);
            json.put("url", url);
            json.put("forceupdate", forceUpdate);
            json.put("appver", appVer);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }
}
