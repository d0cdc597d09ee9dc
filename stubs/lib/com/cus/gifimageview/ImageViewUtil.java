// A stand-in for the gifimageview library (com.cus.gifimageview), written from the app's calls.
package com.cus.gifimageview;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageViewUtil {

	/** Told when a URL image starts loading and when it has been set (bitmap null if it failed). */
	public interface OnPushImageListener {
		void onPushImageBegin();

		void onPushImageEnd(ImageView imageview, Bitmap bitmap);
	}
}
