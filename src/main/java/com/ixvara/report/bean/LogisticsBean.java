/*
 * Holds a shipment's tracking data: a status, carrier name, tracking number, phone and a list of
 * timed status entries. The toString methods nest, so printing the bean prints LogisticsInfo and
 * then each LogisticsDetail.
 */
package com.ixvara.report.bean;

import java.util.List;

public class LogisticsBean {
	public int code;
	public String success;
	public LogisticsInfo data;

	@Override
	public String toString() {
		return "LogisticsBean [code=" + code + ", success=" + success
				+ ", data=" + data + "]";
	}

	public class LogisticsInfo {
		public String status;
		public String companyName;
		public String logisticsNumber;
		public String officialPhone;
		public List<LogisticsDetail> detailList;

		@Override
		public String toString() {
			return "LogisticsInfo [status=" + status + ", companyName="
					+ companyName + ", logisticsNumber=" + logisticsNumber
					+ ", officialPhone=" + officialPhone + ", detailList="
					+ detailList + "]";
		}

		/**
		 * Inner class of an inner class, so building one in code takes a LogisticsInfo instance,
		 * as in info.new LogisticsDetail(text, time).
		 */
		public class LogisticsDetail {
			public String statusInfo;
			public String statusTime;

			public LogisticsDetail() {

			}

			public LogisticsDetail(String statusInfo, String statusTime) {
				super();
				this.statusInfo = statusInfo;
				this.statusTime = statusTime;
			}

			@Override
			public String toString() {
				return "LogisticsDetail [statusInfo=" + statusInfo
						+ ", statusTime=" + statusTime + "]";
			}

		}
	}
}
