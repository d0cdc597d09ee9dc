/*
 * Picks the "waitingReceipt" status segment through the inherited status field.
 */
package com.ixvara.report.fragment;

/**
 * 待收货：与待评价的列表相同，只是订单路径中的状态段不同
 */
public class MyOrderFragment_WaitReceipt extends MyOrderFragment_WaitEvaluate {

	public MyOrderFragment_WaitReceipt() {
		status = "waitingReceipt";
	}
}
