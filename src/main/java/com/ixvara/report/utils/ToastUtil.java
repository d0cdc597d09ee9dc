/*
 * Toast helpers that are switched off by a constant, so neither method shows anything.
 */
package com.ixvara.report.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * This is a compile-time false constant, so the toast branches below never run.
	 */
	private final static boolean isOpen = false; // 是否打开

	public static void showToast(Context context, Object o, int duration) {
		if (isOpen) {
			Toast.makeText(context, o + "null", duration).show();
		}

	}

	public static void showToast(Context context, Object o) {
		if (isOpen) {
			Toast.makeText(context, o + "null", Toast.LENGTH_SHORT).show();
		}
	}

}
