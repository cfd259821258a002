/*
 * Holds one banner entry. fromJson fills type, img and url from the same-named keys, defaulting to
 * 0 or an empty string. A null or empty object leaves the fields unset.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.util.GeneralUtil;

import org.json.JSONObject;

public class BannerInfo extends BaseModel {

	private int type;
	private String img;
	private String url;

	
	public String getUrl() {
		return url;
	}

	public String getImg() {
		return img;
	}

	public BannerInfo(){
		
	}
	
	public BannerInfo(JSONObject json) {
		fromJson(json);
	}
	
	public void fromJson(JSONObject json) {
		if (GeneralUtil.isNotEmpty(json)) {
			this.type = json.optInt("type");
			this.img = json.optString("img");
			this.url = json.optString("url");
		}
	}

}
