/*
 * Holds one order: a String-to-Integer commodity map, user, payment type, consignee, integral,
 * price and remarks.
 */
package com.ixvara.report.bean;

import java.util.Map;

public class OrderSaveBean {
	public Map<String,Integer> commodityInfo;
	public int userId;
	public int paymentType;
	public int consigneeId;
	public int integral;
	public double price;
	public String remarks;
}
