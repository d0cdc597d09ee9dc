/*
 * Parses the platform SDK level once, at class load, into a shared int; the older string field it
 * reads is why deprecation warnings are suppressed.
 */
package com.ixvara.report.utils;

import android.os.Build;

@SuppressWarnings("deprecation")
public class AnimUtil {
	/* version number */
	public static int version = 0;

	static {
		version = Integer.valueOf(Build.VERSION.SDK);
	}// 版本
}
