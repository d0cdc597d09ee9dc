/*
 * Holds the reply to adding a comment: a status code and message plus a list of commodity styles,
 * each carrying the comments recorded for it. Both nested types are inner classes of the reply.
 */
package com.ixvara.report.bean.pay;

import java.io.Serializable;
import java.util.ArrayList;

/**添加评论 回调
 *
 */
public class Add_EvaluateBean implements Serializable{
     public int code;
     public String msg;
     public ArrayList<Add_EvaluateData> data;
     
     public class Add_EvaluateData implements Serializable{
    	  public int commodityId;
    	  public int commodityStyleId;
    	  public String commodityName;
		  public String commodityPicture;
	 	  public String commodityStyleName;
         public ArrayList<CommodityCommentList> commodityCommentList;
        }
  
     public class CommodityCommentList implements Serializable{
    	  public int id;
    	  public int commodityId;
    	  public int commodityStyleId;
          public int orderId;
          public int userId;
          public long commodityCommentCreateTime;
          /**
           * Star rating given with the comment; no range is enforced here.
           */
          public int starNumber;
          public String commentContent;
     } 
     
}
