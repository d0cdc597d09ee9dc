/*
 * Holds one page of store goods: the envelope carries code and msg, and SPecailStoreContent gives
 * the page flags, size, count, number and the goods list. Each goods item carries price, stock,
 * pictures, detail rows, styles and like data. All nested types are non-static Serializable inner
 * classes, so serializing an item writes its enclosing objects too, and creating one in code needs
 * an outer instance.
 */
package com.ixvara.report.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecailStoreBean implements Serializable{

		public int code;
		public String msg;					
		public SPecailStoreContent data;
		
		/**
		 * firstPage and lastPage default to false, and the counts to zero, until they are set.
		 */
		public class SPecailStoreContent implements Serializable{
				public boolean firstPage;           //true false
				public ArrayList<SpecailGoodsInfo> content;
				public int pageSize;
				public boolean lastPage;          //true false
				public int totalPages;
				public int pageNumber;

				
		}
		
		public class SpecailGoodsInfo implements Serializable{
			public int id;
			public String commodityName;
			public String commodityAdvert;
			public String commodityCover;
			public double commodityPrice;
			public String commodityDescribe;
			public int commodityStock;
			public ArrayList<String> commodityPictureList;
			public ArrayList<CommodityDetails> commodityDetails;
			public ArrayList<CommodityStyles> commodityStyles;
			public boolean like;
			public int likeNumber;
			
			
			public class CommodityDetails implements Serializable{
				public int id;
				public String type;
				public String value;
				public String align;
				
				/**
				 * Prints align, type and value, but not id.
				 */
				@Override
				public String toString() {
					return "CommodityDetails [align=" + align + ", type="
							+ type + ", value=" + value + "]";
				}
				
			}
			
			/**
			 * Unlike CommodityStyles in SearchBean, these fields are public and also have
			 * accessors, so both paths reach the same values.
			 */
			public class CommodityStyles implements Serializable{
				public int id;
				public String commodityStyleName;
				public String commodityStylePicture;
				public int getId() {
					return id;
				}
				public void setId(int id) {
					this.id = id;	
				}
				public String getCommodityStyleName() {
					return commodityStyleName;
				}
				public void setCommodityStyleName(String commodityStyleName) {
					this.commodityStyleName = commodityStyleName;
				}
				public String getCommodityStylePicture() {
					return commodityStylePicture;
				}
				public void setCommodityStylePicture(String commodityStylePicture) {
					this.commodityStylePicture = commodityStylePicture;
				}
				
				@Override
				public String toString() {
					return "CommodityStyles [id=" + id + ", commodityStyleName="
							+ commodityStyleName + ", commodityStylePicture="
							+ commodityStylePicture + "]";
				}			
			}
			
			
			/**
			 * Leaves every field at its default, with the lists null.
			 */
			public SpecailGoodsInfo() {
				super();
			}

			/**
			 * Sets the scalar fields and the style list; commodityPictureList and commodityDetails
			 * stay null, so code that reads them after this constructor must check for null first.
			 */
			public SpecailGoodsInfo(int id, String commodityName,
					String commodityAdvert, String commodityCover,
					double commodityPrice, String commodityDescribe,
					int commodityStock, boolean like, int likeNumber,
					ArrayList<CommodityStyles> commodityStyles) {
				super();
				this.id = id;
				this.commodityName = commodityName;
				this.commodityAdvert = commodityAdvert;
				this.commodityCover = commodityCover;
				this.commodityPrice = commodityPrice;
				this.commodityDescribe = commodityDescribe;
				this.commodityStock = commodityStock;
				this.like = like;
				this.likeNumber = likeNumber;
				this.commodityStyles = commodityStyles;
			}

			/**
			 * The printout leaves out commodityStyles, like and likeNumber, even though the full
			 * constructor sets them.
			 */
			@Override
			public String toString() {
				return "SpecailGoodsInfo [id=" + id + ", commodityName="
						+ commodityName + ", commodityAdvert=" + commodityAdvert
						+ ", commodityCover=" + commodityCover
						+ ", commodityPrice=" + commodityPrice
						+ ", commodityDescribe=" + commodityDescribe
						+ ", commodityStock=" + commodityStock
						+ ", commodityDetails=" + commodityDetails
						+ ", commodityPictureList=" + commodityPictureList + "]";
			}
		}
		


	
}
