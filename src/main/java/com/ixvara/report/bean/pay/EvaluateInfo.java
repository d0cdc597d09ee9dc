/*
 * Wraps a list of comment items and prints them for logging through toString.
 */
package com.ixvara.report.bean.pay;

import java.util.ArrayList;

public class EvaluateInfo {
	public ArrayList<EvaluateItem> commodityCommentList;

	@Override
	public String toString() {
		return "EvaluateInfo [commodityCommentList=" + commodityCommentList
				+ "]";
	}
}
