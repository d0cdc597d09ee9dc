/*
 * Holds one student's report entry: a name, a type, question ids and per-subject Grade scores.
 */
package com.ixvara.report.bean;

import java.util.ArrayList;

public class AddGradeInfo {
	public int studentId;
	public ArrayList<Integer> questionIdList;
	public String reportName;
	public int reportType; //0：成绩单 1：试卷

	public ArrayList<Grade> scoreList;
	
	public class Grade {
		public int subjectId;
		public int score;
	}
}
