/*
 * Holds one static listener set by the host and forwards each payment outcome to it; outcomes are
 * dropped while it is null.
 */
package com.draladex.payPlugin;

/** 把支付结果交给宿主 App 设置的 m_Listener */
public class payPlugin {
	public interface Listener {
		void onResult(Boolean result, String resultInfo);
	}

	public static Listener m_Listener = null;

	public static void callback(Boolean result, String resultInfo) {
		if (m_Listener != null) {
			m_Listener.onResult(result, resultInfo);
		}
	}
}
