/*
 * Wraps a paged list of comments under an int code and message. CommentData carries the page flags
 * and counts, and each CommentContent holds one comment's author, text, time and model.
 */
package com.ixvara.report.bean;

import java.util.ArrayList;

public class CommentBean {
	
	public int code;
	public String msg;
	public CommentData data;
	
	public class CommentData{
		public ArrayList<CommentContent> content;
		public boolean lastPage;
		public boolean firstPage;
		public int pageNumber;
		public int pageSize;
		public int totalPages;
		
		/**
		 * content is printed through ArrayList's own toString, so each element appears through
		 * CommentContent.toString.
		 */
		@Override
		public String toString() {
			return "CommentData [content=" + content + ", lastPage="
					+ lastPage + ", firstPage=" + firstPage + ", pageNumber="
					+ pageNumber + ", pageSize=" + pageSize + ", totalPages="
					+ totalPages + "]";
		}
	}
	
	public class CommentContent{
		public String userName;
		public String userPhoto;
		public String commentContent;
		public long commodityCommentCreateTime;
		public String commodityModel;
		
		@Override
		public String toString() {
			return "CommentContent [userName=" + userName + ", userPhoto="
					+ userPhoto + ", commentContent=" + commentContent
					+ ", commodityCommentCreateTime="
					+ commodityCommentCreateTime + ", commodityModel="
					+ commodityModel + "]";
		}
	}
}
