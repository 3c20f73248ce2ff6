/*
 * Extracts the resultStatus and result values from the Alipay SDK's raw reply; a missing key gives
 * null.
 */
package com.draladex.payPlugin.Alipay;

/** 支付宝 SDK 的返回：resultStatus={...};memo={...};result={...} */
public class PayResult {
	private String m_RawResult;

	public PayResult(String rawResult) {
		m_RawResult = rawResult;
	}

	public String getResultStatus() {
		return getValue("resultStatus");
	}

	public String getResult() {
		return getValue("result");
	}

	private String getValue(String key) {
		int start = m_RawResult.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = m_RawResult.indexOf("};", start);
		// With no "};" after the value, it ends at the last "}", so result={x} gives x.
		return m_RawResult.substring(start, end < 0 ? m_RawResult.lastIndexOf("}") : end);
	}
}
