/*
 * Loads an image through ImageUtils and, once the bitmap arrives, sizes the given ImageView to
 * fill its parent's width. Its height keeps the bitmap's aspect ratio, and the view must sit in a
 * RelativeLayout.
 */
package com.ixvara.report.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ImageCompressUtil {
	
	public static void imCompress(String url, final int Viewwidth, final ImageView imageView){
		
		ImageUtils imageUtils = new ImageUtils();
		imageUtils.loadImage("/image/catch.png", url, true,
				new ImageUtils.ImageCallback() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailed() {
					}

					@SuppressWarnings("deprecation")
					@Override
					public void loadImage(Bitmap bitmap, String imagePath) {
						
						// With a view width of 720 and a 400x300 bitmap, the height is 720*300/400
						// = 540. Integer division drops any fraction.
						int height = bitmap.getHeight();
						int width = bitmap.getWidth();
						int iv_Height;
						// 按视图宽度等比缩放高度
						iv_Height = Viewwidth * height / width;
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								iv_Height);
						imageView.setLayoutParams(layoutParams);
						imageView.setImageBitmap(bitmap);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					}
				});
	
	}

}
