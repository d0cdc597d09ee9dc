// A stand-in for the WeChat SDK (com.tencent.mm.sdk), written from the app's calls.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public String title;
	public String description;

	public WXMediaMessage(WXWebpageObject object) {
	}

	public void setThumbImage(Bitmap bitmap) {
	}
}
