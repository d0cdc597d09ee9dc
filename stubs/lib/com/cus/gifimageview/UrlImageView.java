// A stand-in for the gifimageview library (com.cus.gifimageview), written from the app's calls.
// An ImageView that loads the image at a URL on a background thread and sets it on the main thread.
package com.cus.gifimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UrlImageView extends ImageView {

	public UrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(final String url, final ImageViewUtil.OnPushImageListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		listener.onPushImageBegin();
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					InputStream in = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							setImageBitmap(result);
						}
						listener.onPushImageEnd(UrlImageView.this, result);
					}
				});
			}
		}.start();
	}
}
