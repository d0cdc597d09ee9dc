package com.ixvara.report.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsCarBean {
	public ArrayList<ShoppingCarContent> data;

	/**
	 * One line of the shopping cart. id is the cart line's id; commodityId is the goods' id.
	 * checkState is set on the phone only.
	 */
	public static class ShoppingCarContent implements Serializable {
		public int id;
		public String commodityId;
		public int commodityStyleId;
		public String commodityName;
		public String commodityCover;
		public double commodityPrice;
		public int quantity;
		public int commodityStock;
		public boolean checkState;

		public String getCommodityCover() {
			return commodityCover;
		}

		public String getCommodityName() {
			return commodityName;
		}

		public double getCommodityPrice() {
			return commodityPrice;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		public int getCommodityStock() {
			return commodityStock;
		}

		public boolean isCheckState() {
			return checkState;
		}

		public void setCheckState(boolean checkState) {
			this.checkState = checkState;
		}
	}
}
