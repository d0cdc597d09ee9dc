/*
 * Pairs a label with a list of Productlist entries; the public fields and the get/set pair reach
 * the same two values, and toString prints both.
 */
package com.ixvara.report.bean;

import java.util.List;

public class Actionitemlist {
	public String label;
	public List<Productlist> productList;
	
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	
	public void setProductlist(List<Productlist> productlist) {
		productList = productlist;
	}
	public List<Productlist> getProductlist() {
		return productList;
	}
	@Override
	public String toString() {
		return "Actionitemlist [label=" + label + ", productList="
				+ productList + "]";
	}
	
	
}
