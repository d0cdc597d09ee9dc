/*
 * Picks the "waitingPay" status segment through the inherited status field.
 */
package com.ixvara.report.fragment;

/**
 * 待付款：与待评价的列表相同，只是订单路径中的状态段不同
 */
public class MyOrderFragment_WaitPay extends MyOrderFragment_WaitEvaluate {

	public MyOrderFragment_WaitPay() {
		status = "waitingPay";
	}
}
