/*
 * Holds a list of exam reports, each with its name, type, total and per-subject scores. Both inner
 * classes are non-static and Serializable, so serializing one also writes its enclosing
 * GradeAnalyzeInfo, which is why the outer class must stay Serializable too.
 */
package com.ixvara.report.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GradeAnalyzeInfo implements Serializable{

	public String code;
	public String msg;
	public ArrayList<ExamMessage> data;
	
	public class ExamMessage implements Serializable{
		public int reportId;
		public String reportName;
		public int reportTypeId;
		public int totalScore;
		public ArrayList<ScoreList> scoreList;
		
		@Override
		public String toString() {
			return "ExamMessage [reportId=" + reportId + ", reportName="
					+ reportName + ", reportTypeId=" + reportTypeId
					+ ", totalScore=" + totalScore + ", scoreList=" + scoreList
					+ "]";
		}	
	}
	
	public class ScoreList implements Serializable{
		public String createAt;
		public int reportId;
		public int score;
		public int scoreId;
		public int studentId;
		public int subjectId;
		/**
		 * updateAt is a long here, while createAt is a String.
		 */
		public long updateAt;
		
		@Override
		public String toString() {
			return "ScoreList [createAt=" + createAt + ", reportId="
					+ reportId + ", score=" + score + ", scoreId=" + scoreId
					+ ", studentId=" + studentId + ", subjectId=" + subjectId
					+ ", updateAt=" + updateAt + "]";
		}
	}
}
