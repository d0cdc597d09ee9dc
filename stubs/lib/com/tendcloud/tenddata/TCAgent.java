// A stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), written from the app's calls.
// Analytics are not collected here: every method does nothing.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {

	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean enabled) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(Context context, String pageName) {
	}

	public static void onPageEnd(Context context, String pageName) {
	}
}
