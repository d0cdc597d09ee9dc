package com.ixvara.report.utils;

import java.io.InputStream;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Downloads one image on a background thread and hands it to a callback on the main thread.
 */
public class ImageUtils {

	public interface ImageCallback {
		void onStart();

		void onFailed();

		void loadImage(Bitmap bitmap, String imagePath);
	}

	/**
	 * Call on the main thread. imagePath is handed back to the callback as given; nothing is
	 * written to disk, whatever cache says.
	 */
	public void loadImage(final String imagePath, final String url, boolean cache,
			final ImageCallback callback) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected void onPreExecute() {
				callback.onStart();
			}

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					callback.onFailed();
				} else {
					callback.loadImage(bitmap, imagePath);
				}
			}
			// The pool keeps image downloads from queueing in front of the app's own AsyncTasks.
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
