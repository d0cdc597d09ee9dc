/*
 * Holds search results as a list of goods, each with price, stock, pictures, detail rows, styles
 * and like data. The nested types are non-static inner classes and all implement Serializable, so
 * serializing a goods item also writes its enclosing SearchBean. The goods and detail types expose
 * public fields, while CommodityStyles keeps its fields behind getters and setters.
 */
package com.ixvara.report.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchBean implements Serializable{

		public int code;
		public String msg;					
		public List<SpecailGoodsInfo> data;
		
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
			
			/**
			 * CommodityDetails and CommodityStyles are inner classes of SpecailGoodsInfo, so
			 * creating one needs a goods instance, as in goods.new CommodityDetails().
			 */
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
			
			public class CommodityStyles implements Serializable{
				private int id;
				private String commodityStyleName;
				private String commodityStylePicture;
				
				/**
				 * The fields are private here, so other classes reach them only through these
				 * accessors.
				 */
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
			 * The printout leaves out commodityStyles, like and likeNumber.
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
