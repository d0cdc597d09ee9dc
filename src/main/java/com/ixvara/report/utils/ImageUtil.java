package com.ixvara.report.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageUtil {

	/**
	 * A blurred copy of src: each pixel becomes the mean of the (2 * radius + 1) square around
	 * it, taken as a row pass and then a column pass. The view is not touched; the caller sets
	 * the result.
	 */
	public static Bitmap fastblur(Bitmap src, int radius, ImageView view) {
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			blurLine(pix, tmp, y * w, 1, w, radius);
		}
		for (int x = 0; x < w; x++) {
			blurLine(tmp, pix, x, w, h, radius);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Box-blurs the len pixels at start, start + step, ... of in into out, with a running sum
	 * per channel; positions past either end count as the end pixel.
	 */
	private static void blurLine(int[] in, int[] out, int start, int step, int len, int r) {
		int div = 2 * r + 1;
		int a = 0, red = 0, g = 0, b = 0;
		for (int i = -r; i <= r; i++) {
			int p = in[start + Math.min(Math.max(i, 0), len - 1) * step];
			a += p >>> 24;
			red += (p >> 16) & 0xff;
			g += (p >> 8) & 0xff;
			b += p & 0xff;
		}
		for (int i = 0; i < len; i++) {
			out[start + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
			int pOut = in[start + Math.max(i - r, 0) * step];
			int pIn = in[start + Math.min(i + r + 1, len - 1) * step];
			a += (pIn >>> 24) - (pOut >>> 24);
			red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
			g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
			b += (pIn & 0xff) - (pOut & 0xff);
		}
	}
}
