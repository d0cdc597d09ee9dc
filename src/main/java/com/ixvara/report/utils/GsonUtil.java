package com.ixvara.report.utils;

import com.google.gson.Gson;

public class GsonUtil {

	/**
	 * Parses JSON whose keys are the bean's field names. An empty text gives null; text that
	 * does not fit the bean throws Gson's unchecked JsonSyntaxException.
	 */
	public static <T> T json2Bean(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
