/*
 * Profile reply model that adds ten user fields to the ApiResult data. fromJson reads them and
 * toJson writes them under the same keys, after the superclass has handled its own part.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.util.GeneralUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends ApiResult {

    private String vipGrade;
    private String expRate;
    /**
     * sex and checkNickname are read with optInt, so a missing or non-numeric value becomes 0
     * rather than an error.
     */
    private int sex;
    /**
     * Stored under the key "persionsign" in both directions, so that spelling has to match the
     * incoming data.
     */
    private String signature;
    private String email;
    private String loginName;
    private int checkNickname;
    private String profileImageUrl;
    private String mobile;
    private String nnb;


    public UserProfile() {
    }

    public UserProfile(JSONObject json) {
        fromJson(json);
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (GeneralUtil.isNotEmpty(json)) {
            vipGrade = json.optString("vipgrade");
            expRate = json.optString("exp_rate");
            sex = json.optInt("sex");
            signature = json.optString("persionsign");
            email = json.optString("email");
            // Kept separately from the login name held by AccountManager's current user; nothing
            // here links the two.
            loginName = json.optString("login_name");
            checkNickname = json.optInt("checknickname");
            profileImageUrl = json.optString("profileimageurl");
            mobile = json.optString("mobile");
            nnb = json.optString("nnb");
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put("vipgrade", vipGrade);
            json.put("exp_rate", expRate);
            // Ints are written as numbers, so a profile parsed without "sex" is written back with
            // sex 0.
            json.put("sex", sex);
            json.put("persionsign", signature);
            json.put("email", email);
            json.put("login_name", loginName);
            json.put("checknickname", checkNickname);
            json.put("profileimageurl", profileImageUrl);
            json.put("mobile", mobile);
            json.put("nnb", nnb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }
}
