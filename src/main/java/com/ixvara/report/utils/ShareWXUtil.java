/*
 * Registers the app with the WeChat SDK and shares a fixed webpage link, title, summary and logo
 * thumbnail to a chat or to Moments. regToWx must run before shareToWXFriend, because the share
 * uses the static api that regToWx sets.
 */
package com.ixvara.report.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.ixvara.report.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareWXUtil {

	private static final String APP_ID = "YOUR_WX_APP_ID";

	/**
	 * Null until regToWx runs, and shared by every caller.
	 */
	private static IWXAPI api;
	//	微信参数设置

	private String SHARE_TARGET_URL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixvara.report";
	private String SHARE_IMAGE_URL = "http://images.example/iocn_256.png";

	public static String SHARE_TITLE = "成绩变动";
	private static String SHARE_SUMMARY = "帮助家长真正参与到孩子的学习中~";

	public static void regToWx(Context context) {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(context, APP_ID, true);

		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
	}

	/**
	 * 分享到微信朋友及朋友圈
	 *
	 * @param type
	 *            true是朋友圈 false是朋友
	 */
	public static void shareToWXFriend(Boolean type, final Context context) {

		// Stops with a toast when WeChat is not installed, before any message is built.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ixvara.report";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = SHARE_TITLE;
		msg.description = SHARE_SUMMARY;
		// The thumbnail is decoded from the bundled wx_share_logo drawable on each call.
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wx_share_logo);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = buildTransaction("webpage");
		// true selects the Moments timeline and false a one-to-one chat. A null Boolean would fail
		// on unboxing.
		req.scene = type ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}

	/**
	 * Builds a transaction id from the type followed by the current milliseconds, so two shares
	 * only collide within the same millisecond.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
