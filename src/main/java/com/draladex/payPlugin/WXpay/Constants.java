package com.draladex.payPlugin.WXpay;

/**
 * 微信开放平台和商户平台的通用常量。
 */
public class Constants {
	public static final String APP_ID = ""; // 开放平台 appId
}
