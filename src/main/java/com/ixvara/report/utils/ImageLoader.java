package com.ixvara.report.utils;

import java.util.Map;
import java.util.WeakHashMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ixvara.report.R;

/**
 * Shows an image from an address in an ImageView: it is downloaded on a background thread and
 * set on the main thread. Not to be confused with Universal Image Loader's ImageLoader.
 */
public class ImageLoader {
	/**
	 * The address each view was last asked to show, so that a late download does not replace a
	 * newer one (list rows are reused).
	 */
	private static Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public ImageLoader(Context context) {
	}

	/**
	 * Call on the main thread.
	 */
	public void DisplayImage(final String url, final ImageView imageView) {
		requests.put(imageView, url);
		// the default picture shows while the photo loads, and stays if it can't be loaded
		imageView.setImageResource(R.drawable.default_student);
		new ImageUtils().loadImage(null, url, false, new ImageUtils.ImageCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
			}

			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				if (url.equals(requests.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
	}
}
