package com.ixvara.report.utils;

import android.content.Context;
import android.widget.ImageView;

public class ViewFactory {

	/**
	 * A new ImageView that shows the image at url once it is loaded.
	 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoaderUtil.getImageLoader(context).displayImage(url, imageView);
		return imageView;
	}
}
