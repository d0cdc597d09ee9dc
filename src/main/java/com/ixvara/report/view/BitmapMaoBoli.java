package com.ixvara.report.view;

import android.graphics.Bitmap;

import com.ixvara.report.utils.ImageUtil;

/**
 * Frosted glass (毛玻璃): a blurred, smaller copy of a picture.
 */
public class BitmapMaoBoli {

	/**
	 * Scales source by scale (0.4f gives 40 % of its size), then blurs it with ImageUtil.
	 */
	public static Bitmap fastblur(Bitmap source, float scale, int radius) {
		int width = Math.round(source.getWidth() * scale);
		int height = Math.round(source.getHeight() * scale);
		Bitmap small = Bitmap.createScaledBitmap(source, width, height, false);
		return ImageUtil.fastblur(small, radius, null);
	}
}
