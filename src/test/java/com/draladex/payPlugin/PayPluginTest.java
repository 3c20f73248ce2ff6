/*
 * Robolectric tests drive AlipayManager and the WeChat PayActivity, recording callbacks through
 * the static payPlugin listener into m_Callback. They then check the toasts, the callback values
 * and the intent sent to a faked WeChat package. Example runs both flows with orders taken from
 * system properties.
 */
package com.draladex.payPlugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.pm.*;
import android.os.*;
import com.alipay.sdk.app.PayTask;
import com.draladex.payPlugin.Alipay.AlipayManager;
import com.draladex.payPlugin.WXpay.PayActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
	/**
	 * wechatPay strips "sign:s" from this order to get one without a signature.
	 */
	static final String ORDER = "{appId:a,partnerId:p,prepayId:wx1,packageValue:v,nonceStr:n,timeStamp:1,sign:s}";
	Activity m_Activity = Robolectric.setupActivity(Activity.class);
	/**
	 * Holds the last callback's result and info; the initializer below points the static listener
	 * here for each test instance.
	 */
	Object[] m_Callback = new Object[2];
	{ payPlugin.m_Listener = (result, info) -> { m_Callback[0] = result; m_Callback[1] = info; }; }

	// 微信 App 的替身
	static void installWeChat(Activity activity) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		// Takes the signature from the WeChat SDK's own static field.
		info.signatures = new Signature[] { new Signature((String) ReflectionHelpers.getStaticField(
				Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE")) };
		info.applicationInfo = new ApplicationInfo();
		Bundle meta = info.applicationInfo.metaData = new Bundle();
		meta.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 570425345);
		meta.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay");
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	static String payAlipay(Activity activity, String order) throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		AlipayManager.getInstance(activity).pay("", "", order, "");
		// Polls up to 300 times, 100 ms apart, idling the main looper each time so that posted
		// messages run and can raise a toast.
		for (int i = 0; i < 300 && getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return getTextOfLatestToast();
	}

	static Bundle payWeChat(Activity activity, String order) {
		PayActivity.getInstance().pay(activity, "", order, "", "");
		// A null return means no activity was started.
		var intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getExtras();
	}

	@Test
	public void alipayPay() throws Exception {
		// A fake order with sign=x should end in the failure toast and a false callback.
		assertEquals("支付失败", payAlipay(m_Activity, "app_id=1&sign=x"));
		assertEquals(false, m_Callback[0]);
	}

	@Test
	public void alipayAnswers() {
		// Feeds raw replies straight to the manager's private mHandler as message 1, bypassing the
		// SDK.
		Handler handler = ReflectionHelpers.getField(AlipayManager.getInstance(m_Activity), "mHandler");
		handler.handleMessage(handler.obtainMessage(1, "resultStatus={9000};memo={};result={{\"a\":{}}}"));
		assertEquals("支付成功", getTextOfLatestToast());
		// Status 9000 gives the success toast and a true callback carrying the extracted result.
		assertArrayEquals(new Object[] { true, "{\"a\":{}}" }, m_Callback);
		// Status 8000 alone gives the pending toast but a false callback.
		handler.handleMessage(handler.obtainMessage(1, "resultStatus={8000}"));
		assertEquals("支付结果确认中", getTextOfLatestToast());
		assertEquals(false, m_Callback[0]);
	}

	@Test
	public void alipaySdkVersion() {
		AlipayManager.getInstance(m_Activity).getSDKVersion();
		assertEquals(new PayTask(m_Activity).getVersion(), getTextOfLatestToast());
	}

	@Test
	public void wechatPay() throws Exception {
		assertNull(payWeChat(m_Activity, ORDER));
		installWeChat(m_Activity);
		// Once WeChat is installed, an unsigned order still starts nothing and reports false.
		assertNull(payWeChat(m_Activity, ORDER.replace("sign:s", "")));
		assertEquals(false, m_Callback[0]);
		// A full order starts WeChat with the prepayId in the extras.
		assertEquals("wx1", payWeChat(m_Activity, ORDER).getString("_wxapi_payreq_prepayid"));
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Example {
		@Test
		public void run() throws Exception {
			Activity activity = Robolectric.setupActivity(Activity.class);
			payPlugin.m_Listener = (result, info) -> System.out.println("callback: " + result + " " + info);
			installWeChat(activity);
			// A null property is passed on as the order unchanged.
			String toast = payAlipay(activity, System.getProperty("alipay"));
			AlipayManager.getInstance(activity).getSDKVersion();
			System.out.println("toasts: " + toast + ", " + getTextOfLatestToast());
			System.out.println("sent to WeChat: " + payWeChat(activity, System.getProperty("wechat")));
		}
	}
}
