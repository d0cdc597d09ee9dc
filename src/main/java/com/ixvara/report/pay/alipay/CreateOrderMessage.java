/*
 * Builds an Alipay order-info string from an OrderMsgBean as key="value" pairs joined by &, mixing
 * bean fields with fixed values for the notify URL, service, charset and timeout.
 */
package com.ixvara.report.pay.alipay;

import android.util.Log;

import com.ixvara.report.bean.pay.OrderMsgBean;

public class CreateOrderMessage {
	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	public static String getOrderInfo(OrderMsgBean orderMsg) {

		// 签约合作者身份ID
		Log.i("TotalFee", orderMsg.totalFee + "");
		// Each value is wrapped in double quotes and inserted as-is. With partner P and seller S,
		// the string begins partner="P"&seller_id="S". The order of the statements below is the
		// order of the pairs in the output.
		String orderInfo = "partner=" + "\"" + orderMsg.partner + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + orderMsg.sellerId + "\"";

		// 商户网站唯一订单号
		orderInfo += "&out_trade_no=" + "\"" + orderMsg.tradeNo + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + orderMsg.subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + orderMsg.body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + orderMsg.totalFee + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://pay.example:7990/report_card/v03/payment/alipay/callback\"";
		// 服务接口名称， 固定值
		orderInfo += "&service=" + "\"mobile.securitypay.pay\"";

		// 支付类型， 固定值
		orderInfo += "&payment_type=" + "\"" + orderMsg.paymentType + "\"";

		// 参数编码， 固定值
		orderInfo += "&_input_charset=\"utf-8\"";

		// 设置未付款交易的超时时间，30分钟
		orderInfo += "&it_b_pay=\"30m\"";

		return orderInfo;
	}

}
