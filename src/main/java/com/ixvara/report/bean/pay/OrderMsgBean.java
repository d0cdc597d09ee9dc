/*
 * Carries returned order information for payment as plain string fields, including totalFee and
 * the signature with its sign type, so no numeric parsing happens here.
 */
package com.ixvara.report.bean.pay;

import java.io.Serializable;

/**
 * 返回的订单信息的包装类
 * 
 */
public class OrderMsgBean implements Serializable{

	public String partner;
	public String service;
	public String tradeNo;
	public String subject;
	public String body;
	public String totalFee;
	public String returnURL;
	public String notifyURL;
	public String success;
	public String itBPay;
	public String paymentType;
	public String inputCharset;
	public String sellerId;
	public String sign;
	public String signType;

}
