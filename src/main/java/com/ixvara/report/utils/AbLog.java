/*
 * Static logging helpers that tag each Android log line with the simple class name of the object
 * passed in. They print nothing unless DEBUG is true. A further method writes one line to a file.
 */
package com.ixvara.report.utils;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public final class AbLog {

	/**
	 * Off by default, so every e/i/d/w/v call does nothing until some code sets this to true.
	 */
	public static boolean DEBUG = false;

	private AbLog() {
	}

	public static void e(Object obj, String msg) {
		if (DEBUG) {
			String TAG = obj.getClass().getSimpleName();
			Log.e(TAG, msg);
		}
	}

	public static void i(Object obj, String msg) {
		if (DEBUG) {
			String TAG = obj.getClass().getSimpleName();
			Log.i(TAG, msg);
		}
	}

	public static void d(Object obj, String msg) {
		if (DEBUG) {
			String TAG = obj.getClass().getSimpleName();
			Log.d(TAG, msg);
		}
	}

	public static void w(Object obj, String msg) {
		if (DEBUG) {
			String TAG = obj.getClass().getSimpleName();
			Log.w(TAG, msg);
		}
	}

	public static void v(Object obj, String msg) {
		if (DEBUG) {
			String TAG = obj.getClass().getSimpleName();
			Log.v(TAG, msg);
		}
	}

	/**
	 * Writes logData followed by a newline. Mode true overwrites the file and mode false appends
	 * to it. Errors are reported through e, so they are only visible when DEBUG is on.
	 */
	public static void f(String logPath, String logData, boolean mode) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(logPath, !mode));
			if (!mode) {
				bw.append(logData);
			} else {
				bw.write(logData);
			}
			bw.newLine();
		} catch (FileNotFoundException e) {
			e(new AbLog(), e.toString());
		} catch (IOException e) {
			e(new AbLog(), e.toString());
		} finally {
			if (bw != null) {
				try {
					bw.flush();
					bw.close();
				} catch (Exception e) {
					e(new AbLog(), e.toString());
				}
			}
		}
	}

}
