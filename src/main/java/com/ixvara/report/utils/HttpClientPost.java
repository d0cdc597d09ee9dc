/*
 * Sends a JSON body by HTTP POST and returns the response text. It returns null when the status is
 * not 200 or any exception occurs. The last status code is kept in a static field shared by all
 * calls.
 */
package com.ixvara.report.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpClientPost {
	private static final String Tag = "HttpClientPost";
	
	public static String post(String httpUrl, String json) {
		StringBuffer sb = null;
		HttpResponse hr;
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader brd = null;
		String line;
		System.out.println("post:"+httpUrl);
		try {
			HttpPost httppost = new HttpPost(httpUrl);
			StringEntity se = new StringEntity(json, "UTF-8");
			AbLog.i(Tag, "这句可能没有执行到");
			httppost.setEntity(se);
			HttpClient client = new DefaultHttpClient();
			hr  = client.execute(httppost);
			
			// Stored in the static field so that the catch block can still log it.
			code = hr.getStatusLine().getStatusCode();
			
			AbLog.i(Tag, code + "++++++++++++++++++");	
			if (code == 200) {
				in = hr.getEntity().getContent();
				isr = new InputStreamReader(in);
				brd = new BufferedReader(isr, 10240);
				sb = new StringBuffer();
				// Lines are joined without separators, so a body of "a\nb" comes back as "ab". The
				// reader decodes with the platform default charset.
				while ((line = brd.readLine()) != null) {
					sb.append(line);
				}
			} 
		} catch (Exception e) {
			System.out.println("HttpClient post 数据异常");
			AbLog.i(Tag, ""+code);
			e.printStackTrace();
			return null;
		} finally {
			// Closes the streams outermost wrapper first; errors while closing are ignored.
			try {
				if (brd != null) {
					brd.close();
				}
				if (isr != null) {
					isr.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}

		// 非200响应没有数据
		if (sb == null) {
			return null;
		}
		System.out.println("PostData:" + sb.toString());
		return sb.toString();
	}
	private static int code;
	
}
