/*
 * Holds the detail of one report: its id, name, total, type and student, with the questions,
 * question ids and subject scores attached to it. Timestamps on QuestionList are longs, while
 * ScoreList keeps createAt as a String and updateAt as a long.
 */
package com.ixvara.report.bean;

import java.util.ArrayList;

public class GradeXiangQingInfo {

	public int code;
	public String msg;
	public Data data;
	
	public class Data{
		public int reportId;
		public String reportName;
		public int totalScore;
		public int reportType;
		public int studentId;
				
		public ArrayList<QuestionList> questionList;
		public ArrayList<Integer> questionIdList;
		public ArrayList<ScoreList> scoreList;
	}
	
	public class QuestionList{		
			public long createAt;
			public String description;
			public String images;
			public int questionId;
			public int status;
			public int studentId;
			public int subjectId;
			public long updateAt;
	}
	
	public class ScoreList{
		public String createAt;
		public int reportId;
		public int score;
		public int scoreId;
		public int studentId;
		public int subjectId;
		public long updateAt;
	}
}
