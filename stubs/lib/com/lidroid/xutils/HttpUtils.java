// A stand-in for xUtils 2 (com.lidroid.xutils), written from the app's calls.
// It sends the request through loopj's AsyncHttpClient, whose callbacks arrive on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class HttpUtils {

	private final AsyncHttpClient client = new AsyncHttpClient();

	public void send(HttpRequest.HttpMethod method, String url, final RequestCallBack<String> callBack) {
		TextHttpResponseHandler handler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				callBack.onSuccess(new ResponseInfo<String>(responseString));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				String msg = throwable.getMessage();
				callBack.onFailure(new HttpException(msg, throwable), msg);
			}
		};
		client.post(url, handler);
	}
}
