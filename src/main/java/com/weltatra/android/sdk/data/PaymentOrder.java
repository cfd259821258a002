/*
 * Payment order reply model that maps thirteen string fields to and from JSON on top of the
 * ApiResult fields. Keys are lower case except "merchantId". Both directions use the same keys, so
 * toJson output can be parsed back by the JSON constructor.
 */
package com.weltatra.android.sdk.data;

import com.weltatra.android.sdk.util.GeneralUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOrder extends ApiResult {
	private String message;

	private String errCode;

	/**
	 * Kept as the raw string from the reply; isSuccess does not read it and checks the result code
	 * instead.
	 */
	private String success;

	private String orderId;

	private String goodsId;

	private String goodsName;

	private String goodsDesc;

	/**
	 * Stored as text exactly as sent, with no number parsing, so any formatting is kept.
	 */
	private String goodsFee;

	private String notifyUrl;
	
	private String info;

	private String merchantId;
	
	private String cpOrderId;
	
	private String sign;

	/**
	 * Leaves every field null; toJson on such an object omits those keys, because org.json drops
	 * null values.
	 */
	public PaymentOrder() {
	}

	public PaymentOrder(JSONObject json) {
		fromJson(json);
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = super.toJson();
		try {
			json.put("message", message);
			json.put("errcode", errCode);
			json.put("success", success);
			json.put("orderid", orderId);
			json.put("goodsid", goodsId);
			json.put("goodsname", goodsName);
			json.put("goodsdesc", goodsDesc);
			json.put("goodsfee", goodsFee);
			json.put("notifyurl", notifyUrl);
			json.put("info", info);
			json.put("merchantId", merchantId);
			json.put("cporderid", cpOrderId);
			json.put("sign", sign);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public void fromJson(JSONObject json) {
		super.fromJson(json);
		if (GeneralUtil.isNotEmpty(json)) {
			// optString turns each missing key into "" rather than null.
			message = json.optString("message");
			errCode = json.optString("errcode");
			success = json.optString("success");
			orderId = json.optString("orderid");
			goodsId = json.optString("goodsid");
			goodsName = json.optString("goodsname");
			goodsDesc = json.optString("goodsdesc");
			goodsFee = json.optString("goodsfee");
			notifyUrl = json.optString("notifyurl");
			info = json.optString("info");
			merchantId =json.optString("merchantId");
			cpOrderId = json.optString("cporderid");
			sign = json.optString("sign");
		}
	}

	@Override
	public boolean isSuccess() {
		return getResultCode() == 1;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsDesc() {
		return goodsDesc;
	}

	public String getGoodsFee() {
		return goodsFee;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getMessage() {
		return message;
	}

	public String getErrCode() {
		return errCode;
	}
	public String getCpOrderId(){
		return cpOrderId;
	}
	
	public String getSign() {
		return sign;
	}
	
	public String getSuccess() {
		return success;
	}
}
