/*
 * Starts a WeChat payment from a JSON order. pay parses body, builds the API object with its
 * appId, and checks that the installed WeChat supports payment; only then does it register the app
 * and send a PayReq built by getPayReq. Parse errors and missing keys end up in payPlugin.callback
 * with false. If WeChat is too old, nothing is sent and no callback is made here.
 */
package com.draladex.payPlugin.WXpay;

import android.app.Activity;

import com.draladex.payPlugin.payPlugin;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity {
	private static final String TAG = "MicroMsg.SDKSample.AppActivity";
	private IWXAPI api;

	public static PayActivity m_instance = null;

	public static PayActivity getInstance() {
		if (m_instance == null) {
			m_instance = new PayActivity();
		}
		return m_instance;
	}

	public void pay(Activity activity, String TradeNo, String body,
			String price, String notify_url) {
		try {
			JSONObject weixinJson = new JSONObject(body);
			String appid = weixinJson.getString("appId");
			api = WXAPIFactory.createWXAPI(activity, appid);
			if (checkIsSupported()) {
				api.registerApp(appid);
				api.sendReq(this.getPayReq(weixinJson));
			}
		} catch (Exception e) {
			payPlugin.callback(false, e.toString());
		}

	}

	/**
	 * Reads the API level of the installed WeChat through api, so pay must set api before calling
	 * this.
	 */
	private Boolean checkIsSupported() {
		int wxSdkVersion = api.getWXAppSupportAPI();
		// 支付所需的最低微信 API 版本
		if (wxSdkVersion >= Build.PAY_SUPPORTED_SDK_INT) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each of the seven keys must be present, because getString throws JSONException otherwise,
	 * and pay turns that into a failed callback.
	 */
	public PayReq getPayReq(JSONObject weixinJson) throws JSONException {
		PayReq req = new PayReq();
		req.appId = weixinJson.getString("appId");
		req.partnerId = weixinJson.getString("partnerId");
		req.prepayId = weixinJson.getString("prepayId");
		req.packageValue = weixinJson.getString("packageValue");
		req.nonceStr = weixinJson.getString("nonceStr");
		req.timeStamp = weixinJson.getString("timeStamp");
		req.sign = weixinJson.getString("sign");
		return req;
	}

}
