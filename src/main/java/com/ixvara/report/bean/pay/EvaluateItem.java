/*
 * One comment to submit, tying an order, commodity style and user to a star rating and text;
 * toString prints every field.
 */
package com.ixvara.report.bean.pay;

public class EvaluateItem {
	public int orderId;
	public int commodityId;
	public int commodityStyleId;
	public int userId;
	public int starNumber;
	public String commentContent;
	@Override
	public String toString() {
		return "EvaluateItem [orderId=" + orderId + ", commodityId="
				+ commodityId + ", commodityStyleId=" + commodityStyleId
				+ ", userId=" + userId + ", starNumber=" + starNumber
				+ ", commentContent=" + commentContent + "]";
	}
}
