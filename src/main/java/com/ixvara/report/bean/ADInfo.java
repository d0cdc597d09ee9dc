package com.ixvara.report.bean;

/**
 * One picture of the goods-detail carousel.
 */
public class ADInfo {
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}
}
