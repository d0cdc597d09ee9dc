package com.ixvara.report.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LongToDate {

	/**
	 * Formats epoch milliseconds with the given pattern, e.g. "yyyy-MM-dd".
	 */
	public static String transferLongToDate(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}
}
