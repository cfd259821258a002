/*
 * Extends ApiResult with the account fields of a login or user reply. fromJson first lets the
 * parent read "result" and "desc", then reads each field from its key. toJson starts from the
 * parent's object and writes the same keys fromJson reads, so toJson output parsed back with
 * fromJson gives the same values. toString is that JSON text. Null fields are not written, because
 * org.json's put drops a key whose value is null, and fromJson then reads them back as empty
 * strings.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.util.GeneralUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends ApiResult {
	
	public UserInfo() {
		
	}
	
	public UserInfo(JSONObject json) {
		// The implicit super() runs first and leaves the parent fields at their defaults. This
		// override of fromJson then fills both the parent fields and these fields.
		fromJson(json);
	}
	
	/**
	 * Invalid JSON is only printed, so every field stays null, updateTime stays 0 and isSuccess is
	 * false.
	 */
	public UserInfo(String json_str) {
		try {
			fromJson(new JSONObject(json_str));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject toJson() {
		// Starting from the parent's object keeps "result" and "desc" in the output next to the
		// user keys.
		JSONObject json = super.toJson();
		try {
			json.put("userid", userId);
			json.put("usercode", userCode);
			json.put("userdesc", userDesc);
			json.put("token", token);
			json.put("nickname", nickname);
			json.put("avatarurl", avatarUrl);
			json.put("loginkey", loginKey);
			json.put("logintype", loginType);
			// The key is spelled "clearPasswordFlg" rather than matching the field name. fromJson
			// reads the same spelling, so a change must be made in both places.
			json.put("clearPasswordFlg", clearPasswordFlag);
			json.put("verify", verify);
			json.put("ispwd", pwdFlag);
			json.put("mobile", mobile);
			json.put("login_name", loginName);
			json.put("bindstatus", bindStatus);
			json.put("updatetime",updateTime);
			json.put("isdelete", deleteFlag);
			json.put("isAutoAssign", autoAssign);
			json.put("password", password);
			json.put("flag_updatepassword", updatePasswordFlag);
			json.put("flag_updateemail", updateEmailFlag);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public void fromJson(JSONObject json) {
		// Must run before the field reads so the result code and description come from the same
		// object.
		super.fromJson(json);
		if (GeneralUtil.isNotEmpty(json)) {
			userId = json.optString("userid");
			userCode = json.optString("usercode");
			userDesc = json.optString("userdesc"); 
			token = json.optString("token");
			nickname = json.optString("nickname");
			avatarUrl = json.optString("avatarurl");
			loginKey = json.optString("loginkey");
			loginType = json.optString("logintype");
			clearPasswordFlag = json.optString("clearPasswordFlg");
			verify = json.optString("verify");
			pwdFlag = json.optString("ispwd");
			mobile = json.optString("mobile");
			loginName = json.optString("login_name");
			bindStatus = json.optString("bindstatus");
			// This is the only numeric field. optLong gives 0 when the key is missing or its value
			// cannot be read as a number.
			updateTime=json.optLong("updatetime");
			deleteFlag = json.optString("isdelete");
			autoAssign =json.optString("isAutoAssign");
			password=json.optString("password");
			updatePasswordFlag=json.optString("flag_updatepassword");
			updateEmailFlag=json.optString("flag_updateemail");
		}
	}
	
	public boolean isSuccess() {
		return getResultCode() == 1;
	}

	/**
	 * These fields stay null until fromJson or a setter runs. userId, loginKey, verify and
	 * bindStatus have no setter, so only fromJson assigns them.
	 */
	private String userId;
	
	private String userDesc;
	
	private String token;
	
	private String nickname;
	
	private String avatarUrl;
	
	private String loginKey;
	
	private String loginType;
	
	private String userCode;
	
	private String clearPasswordFlag;
	
	private String verify;
	
	private String pwdFlag;
	
	private String loginName;
	
	private String mobile;
	
	private String bindStatus;
	
	/**
	 * 0 means either not yet parsed or not present in the reply.
	 */
	private long updateTime;
	
	private String deleteFlag;
	
	private String password;
	
	private String autoAssign;
	
	private String updatePasswordFlag;
	
	private String updateEmailFlag;

	
	public String getUserId() {
		return userId;
	}

	public String getUserDesc() {
		return userDesc;
	}
	
	public void setUserDesc(String userDesc) {
		this.userDesc = userDesc;
	}
	
	public String getToken() {
		return token;
	}
	
	public void setToken(String token) {
		this.token = token;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public String getLoginKey() {
		return loginKey;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getVerify() {
		return verify;
	}

	public String getUserCode() {
		return userCode;
	}
	
	public String getClearPasswordFlag() {
		return clearPasswordFlag;
	}

	public void setClearPasswordFlag(String clearPasswordFlag) {
		this.clearPasswordFlag = clearPasswordFlag;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	@Override
	public String toString() {
		return toJson().toString();
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(String deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAutoAssign() {
		return autoAssign;
	}

	public void setAutoAssign(String autoAssign) {
		this.autoAssign = autoAssign;
	}

	public String getUpdatePasswordFlag() {
		return updatePasswordFlag;
	}

	public void setUpdatePasswordFlag(String updatePasswordFlag) {
		this.updatePasswordFlag = updatePasswordFlag;
	}

	public String getUpdateEmailFlag() {
		return updateEmailFlag;
	}

	public void setUpdateEmailFlag(String updateEmailFlag) {
		this.updateEmailFlag = updateEmailFlag;
	}

	public String getPwdFlag() {
		return pwdFlag;
	}

	public void setPwdFlag(String pwdFlag) {
		this.pwdFlag = pwdFlag;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBindStatus() {
		return bindStatus;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
}
