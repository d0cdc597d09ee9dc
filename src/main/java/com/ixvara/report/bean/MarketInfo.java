/*
 * Response holder with a single field, data, of type Data.
 */
package com.ixvara.report.bean;

public class MarketInfo {
	public Data data;
}
