/*
 * Picks the "all" status segment through the inherited status field.
 */
package com.ixvara.report.fragment;

/**
 * 全部订单：与待评价的列表相同，只是订单路径中的状态段不同
 */
public class MyOrderFragment_All extends MyOrderFragment_WaitEvaluate {

	public MyOrderFragment_All() {
		status = "all";
	}
}
