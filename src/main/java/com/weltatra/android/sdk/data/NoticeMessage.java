/*
 * Notice reply model whose type field decides its shape: when type is "2", the "data" object is
 * parsed into an UpdateInfo payload, and toJson writes it back. The notice flag travels under the
 * key "is_notice".
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.util.GeneralUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeMessage extends ApiResult {

	private String type;

	private String title;

	private String noticeFlag;

	ArrayList<Object> items;

	UpdateInfo payload;

	public NoticeMessage() {
	}

	public NoticeMessage(JSONObject json) {
		fromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("type", type);
			json.put("is_notice", noticeFlag);
			// 类型为"2"时附带更新信息
			if ("2".equals(type)) {
				// In org.json, putting a null value removes the key, so a missing payload leaves
				// "data" out.
				json.put("data", null == payload ? null : payload.toJson());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (GeneralUtil.isNotEmpty(json)) {
			type = json.optString("type");
			noticeFlag = json.optString("is_notice");
			if ("2".equals(type)) {
				try {
					// getJSONObject throws when "data" is missing or not an object; the exception
					// is printed and payload keeps its previous value, which is null for a newly
					// built message.
					payload = new UpdateInfo(json.getJSONObject("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean isSuccess() {
		// Success here means a result code of exactly 1.
		return getResultCode() == 1;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Object> getItems() {
		return items;
	}

	public UpdateInfo getPayload() {
		return payload;
	}

	public String getNoticeFlag() {
		return noticeFlag;
	}

}
