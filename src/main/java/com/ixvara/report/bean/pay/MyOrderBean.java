/*
 * Models one page of the user's orders: the page's order entries plus paging flags and counts.
 * Each entry holds order totals and its commodity lines, and both nested types print all their
 * fields in toString, so a whole page can be logged.
 */
package com.ixvara.report.bean.pay;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的订单（分页）
 * 
 */
public class MyOrderBean implements Serializable{
	public ArrayList<MyOrderContent> content;
	public boolean lastPage;
	public boolean firstPage;
	public int totalPages;
	public int pageNumber;
	public int pageSize;
	
	public class MyOrderContent implements Serializable{
		public int status;
		public int count;
		/**
		 * Money amounts are doubles here, whereas OrderDetailBean keeps transportation expenses as
		 * an int.
		 */
		public double price;
		public int orderId;
		public long createAt;
		public String note;
		public double transportationExpenses;
		public ArrayList<MyorderCommodity> commodityList;
		@Override
		public String toString() {
			return "MyOrderContent [status=" + status + ", count=" + count
					+ ", price=" + price + ", orderId=" + orderId
					+ ", createAt=" + createAt + ", note=" + note
					+ ", transportationExpenses=" + transportationExpenses
					+ ", commodityList=" + commodityList + "]";
		}
	}
	
	/**
	 * Also reused by ToEvaluateBean as the element type of the commodities listed for an order.
	 */
	public class MyorderCommodity implements Serializable{
		public String commodityName;
		public String commodityPicture;
		public double commodityPrice;
		public int commodityCount;
		public int commodityId;
		public int commodityStyleId;
		@Override
		public String toString() {
			return "MyorderCommodity [commodityName=" + commodityName
					+ ", commodityPicture=" + commodityPicture
					+ ", commodityPrice=" + commodityPrice
					+ ", commodityCount=" + commodityCount + ", commodityId="
					+ commodityId + ", commodityStyleId=" + commodityStyleId
					+ "]";
		}
	}
}
