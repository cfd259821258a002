/*
 * Announcement data built from a JSON object: the superclass handles the base ApiResult fields,
 * and this class adds icon, title, description, URL and rule text under keys of the same names.
 * fromJson and toJson use matching keys, so toJson output can be passed back to the JSON
 * constructor.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.util.GeneralUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class Announcement extends ApiResult {

    private String icon;

    private String title;

    private String description;

    private String url;
    
    private String rule;

    public Announcement(JSONObject json) {
        // fromJson runs the superclass parsing first, then reads the fields below.
        fromJson(json);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("icon", icon);
            json.put("title", title);
            json.put("description", description);
            json.put("url", url);
            json.put("rule", rule);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // optString gives an empty string for a missing key, so absent fields become "" rather
        // than null; an object that fails GeneralUtil.isNotEmpty leaves the fields unchanged.
        if (GeneralUtil.isNotEmpty(json)) {
            icon = json.optString("icon");
            title = json.optString("title");
            description = json.optString("description");
            url = json.optString("url");
            rule = json.optString("rule");
        }
    }

    
    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
    
    public String getRule() {
        return rule;
    }
}
