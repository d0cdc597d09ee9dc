/*
 * Groups one MainProduct with a list of Productlist entries.
 */
package com.ixvara.report.bean;

import java.util.List;

public class Data {
	public MainProduct mainProduct;
	public List<Productlist> productList;
}
