// A stand-in for the WeChat SDK (com.tencent.mm.sdk), written from the app's calls.
// No WeChat app is here to share with: a request is only written to the log below, and sendReq answers false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** What each request asked to share, oldest first. */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				log.add("sendReq title=" + req.message.title
						+ " description=" + req.message.description
						+ " timeline=" + (req.scene == SendMessageToWX.Req.WXSceneTimeline));
				return false;
			}
		};
	}
}
