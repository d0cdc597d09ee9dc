/*
 * Holds a list of feedback messages; msg and code are package-private, unlike data.
 */
package com.ixvara.report.bean;

import java.util.List;

public class FeedbackBean {
	String msg;
	int code;
	public List<Data> data;
	
	public class Data{
		public int feedBackId;
		public int fromUserId;
		public int toUserId;
		public String message;
		public long createAt;
		public int status;
	}
}
