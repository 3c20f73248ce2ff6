/*
 * Runs an Alipay payment for a given order string on a background thread, then turns the returned
 * status into a toast and a payPlugin.callback. One shared instance is used. The static activity
 * is replaced on every getInstance call and serves both PayTask and the toasts. The handler
 * carries the result back to the thread that created the instance.
 */
package com.draladex.payPlugin.Alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.draladex.payPlugin.payPlugin;

public class AlipayManager  {
	
	private static  AlipayManager m_Instance = null;
	private static Activity m_Activity = null;

	/**
	 * Call this on the UI thread the first time, because the handler field is built with the
	 * Looper of the thread that creates the instance.
	 */
	public static AlipayManager getInstance(Activity activity) {
		m_Activity = activity;

		if (m_Instance == null) {
			m_Instance = new AlipayManager();
		}
		return m_Instance;
	}

	public void pay(String TradeNo, String subject, String body, String price) {

		final String payInfo = body;

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(m_Activity);
				// PayTask.pay blocks until the Alipay flow ends, so it runs off the UI thread, and
				// its raw result string is passed to mHandler.
				String result = alipay.pay(payInfo, true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

	}

	public void getSDKVersion() {
		PayTask payTask = new PayTask(m_Activity);
		String version = payTask.getVersion();
		Toast.makeText(m_Activity, version, Toast.LENGTH_SHORT).show();
	}


	private static final int SDK_PAY_FLAG = 1;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();	
				
				String resultStatus = payResult.getResultStatus();
 
				// Only status 9000 reports true. Status 8000 (still being confirmed) gets its own
				// toast but still calls back with false, as does any other code.
				Boolean result = false;
				if (TextUtils.equals(resultStatus, "9000")) {
					result = true;
					Toast.makeText(m_Activity, "支付成功", Toast.LENGTH_SHORT).show();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(m_Activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(m_Activity, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}

				payPlugin.callback(result,resultInfo);
				break;
			}
			default:
				break;
			}
		};
	};
}
