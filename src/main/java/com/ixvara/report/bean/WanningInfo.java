package com.ixvara.report.bean;

import java.util.List;

/**
 * The notice list: each notice is an image shown between startTime and endTime (epoch ms).
 */
public class WanningInfo {
	private List<Data> data;

	public List<Data> getData() {
		return data;
	}

	public static class Data {
		private long startTime;
		private long endTime;
		private String path;

		public long getStartTime() {
			return startTime;
		}

		public long getEndTime() {
			return endTime;
		}

		public String getPath() {
			return path;
		}
	}
}
