// A stand-in for the Alipay SDK (com.alipay.sdk), written from the app's calls. A billing stand-in:
// nothing is paid, and every payment answers as one the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
