package com.ixvara.report.bean;

/**
 * Holds a user id, a product id and delivery contact fields.
 */
public class ExchangrInfo {
	
	public int userId;
	public int productId;
	public String consignee;
	public String mobile;
	public String address;
	
}
