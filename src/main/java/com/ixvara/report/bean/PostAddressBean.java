/*
 * Holds one consignee address for a user. The only constructor takes all five fields in order, so
 * a no-argument instance cannot be created.
 */
package com.ixvara.report.bean;

public class PostAddressBean {
	public int userId;
	public String consigneeName;
	public String consigneeAddress;
	public String consigneePhone;
	public String addressRange;

	public PostAddressBean(int userId, String consigneeName,
			String consigneeAddress, String consigneePhone, String addressRange) {
		super();
		this.userId = userId;
		this.consigneeName = consigneeName;
		this.consigneeAddress = consigneeAddress;
		this.consigneePhone = consigneePhone;
		this.addressRange = addressRange;
	}

}
