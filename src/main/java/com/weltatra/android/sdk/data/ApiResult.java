/*
 * Wraps the common part of a server reply: an integer result code and a description text. fromJson
 * reads the keys "result" and "desc" with opt lookups, so a missing key gives 0 or an empty
 * string. isSuccess holds only when the code is exactly 1.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.util.GeneralUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResult extends BaseModel {
	
	private int resultCode;
	
	private String desc;

	public int getResultCode() {
		return resultCode;
	}

	public String getDesc() {
		return desc;
	}
	
	public ApiResult() {
		
	}
	
	public ApiResult(int resultCode, String desc) {
		super();
		this.resultCode = resultCode;
		this.desc = desc;
	}

	public ApiResult(JSONObject json) {
		fromJson(json);
	}
	
	/**
	 * Parse errors are only printed, which leaves resultCode at 0 and desc null, so isSuccess is
	 * false.
	 */
	public ApiResult(String json_str) {
		try {
			fromJson(new JSONObject(json_str));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces the same keys fromJson reads, so the output can be parsed back. HttpTask.errorJson
	 * builds its failure replies this way.
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("result", resultCode).put("desc", desc);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * A null or empty object leaves the current field values unchanged.
	 */
	public void fromJson(JSONObject json) {
		if (GeneralUtil.isNotEmpty(json)) {
			resultCode = json.optInt("result");
			desc = json.optString("desc");
		}
	}
	
	public boolean isSuccess() {
		return getResultCode() == 1;
	}
	
}
