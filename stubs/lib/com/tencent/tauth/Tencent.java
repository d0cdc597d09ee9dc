// A stand-in for the Tencent QQ SDK (com.tencent.tauth), written from the app's calls.
// QQ is not installed here: a share is only written to the log below, and the listener is told
// through onError that QQ is missing.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {

	/** What each share asked for, oldest first. */
	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQzone", params, listener);
	}

	/** No share ever waits for a result here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void share(String what, Bundle params, IUiListener listener) {
		log.add(what + " title=" + params.getString("title")
				+ " summary=" + params.getString("summary")
				+ " targetUrl=" + params.getString("targetUrl"));
		listener.onError(new UiError());
	}
}
