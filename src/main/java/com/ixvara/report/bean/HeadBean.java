package com.ixvara.report.bean;

import java.io.Serializable;
import java.util.List;

public class HeadBean {
	public List<Data> data;

	public static class Data implements Serializable {
		public String specialPath;
		public List<SpecialContent> specialContent;
	}

	/**
	 * A block of a special page: type is "img", "txt" or "link"; align is "left", "center" or
	 * "right"; id is a goods id written as text.
	 */
	public static class SpecialContent implements Serializable {
		public String type;
		public String align;
		public String value;
		public String id;
	}
}
