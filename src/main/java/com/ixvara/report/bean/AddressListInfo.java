package com.ixvara.report.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds delivery addresses under data; AddressInfo is Serializable so one can be put into an
 * Intent.
 */
public class AddressListInfo {
	public ArrayList<AddressInfo> data;

	public ArrayList<AddressInfo> getData() {
		return data;
	}

	public static class AddressInfo implements Serializable {
		public int id;
		public int userId;
		public String consigneeName;
		public String consigneeAddress;
		public String consigneePhone;
		/**
		 * An int flag with a getter and a setter, set independently of the other fields.
		 */
		public int isDefaultAddress;
		public String addressRange;

		/**
		 * Delegates to the five-field constructor and then sets userId and id; the argument order
		 * puts userId before id. Objects built with the shorter constructor keep both ids at 0.
		 */
		public AddressInfo(int userId, int id, String consigneeName,
				String consigneeAddress, String consigneePhone,
				int isDefaultAddress, String addressRange) {
			this(consigneeName, consigneeAddress, consigneePhone,
					isDefaultAddress, addressRange);
			this.userId = userId;
			this.id = id;
		}

		public AddressInfo(String consigneeName, String consigneeAddress,
				String consigneePhone, int isDefaultAddress, String addressRange) {
			this.consigneeName = consigneeName;
			this.consigneeAddress = consigneeAddress;
			this.consigneePhone = consigneePhone;
			this.isDefaultAddress = isDefaultAddress;
			this.addressRange = addressRange;
		}

		public int getId() {
			return id;
		}

		public int getIsDefaultAddress() {
			return isDefaultAddress;
		}

		public void setIsDefaultAddress(int isDefaultAddress) {
			this.isDefaultAddress = isDefaultAddress;
		}

		public String getConsigneeName() {
			return consigneeName;
		}

		public String getConsigneePhone() {
			return consigneePhone;
		}

		public String getAddressRange() {
			return addressRange;
		}

		public String getConsigneeAddress() {
			return consigneeAddress;
		}
	}
}
