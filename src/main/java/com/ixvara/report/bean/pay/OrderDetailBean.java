/*
 * Groups the detail of a single order: its totals and commodity lines, the consignee it ships to,
 * and one logistics entry. None of these types is Serializable, unlike MyOrderBean.
 */
package com.ixvara.report.bean.pay;

import java.util.ArrayList;

public class OrderDetailBean {
	public OrderDetail orderDetail;
	public Consignee consignee;
	public LogisticsItem logisticsItem;

	public class OrderDetail {
		public int count;
		public String note;
		public long createAt;
		public int status;
		public double price;
		public int transportationExpenses;
		public ArrayList<CommodityList> commodityList;
	}

	public class CommodityList {
		public String commodityName;
		public String commodityPicture;
		public double commodityPrice;
		public int commodityCount;
	}

	public class Consignee {
		public int id;
		public int userId;
		public String consigneeName;
		public String consigneePhone;
		public String consigneeAddress;
		public String addressRange;
		public int isDefaultAddress;
	}

	public class LogisticsItem {
		public int id;
		public int logisticsId;
		public String statusInfo;
		/**
		 * Status time is kept as a string, not as a numeric timestamp like createAt.
		 */
		public String statusTime;
	}
}
