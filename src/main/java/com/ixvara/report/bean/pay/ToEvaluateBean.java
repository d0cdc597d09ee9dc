/*
 * Pairs an order id with the commodity lines taken from that order.
 */
package com.ixvara.report.bean.pay;

import java.io.Serializable;
import java.util.ArrayList;

public class ToEvaluateBean implements Serializable{
	  public int orderId;
	  public ArrayList<MyOrderBean.MyorderCommodity> commodities;
}
