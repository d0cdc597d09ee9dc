/*
 * Mirrors one response envelope: an int code, a message and a Data block. Data holds optional
 * groups of user, student, grade, subject and score records. Every nested type is a non-static
 * inner class, so creating one in code needs an AppBean instance, as in bean.new User(). ScoreList
 * stores createAt and updateAt as strings, while User stores them as longs.
 */
package com.ixvara.report.bean;

import java.util.ArrayList;

public class AppBean {
	public int code;
	public String msg;
	public Data data;
	
	/**
	 * Any member that is never filled stays null, or zero for the ints.
	 */
	public class Data{
		public User user;
		public int userRecord;
		public ArrayList<SubjectList> subjectList;
		public ArrayList<ScoreList> scoreList;
		public ArrayList<StudentInfoList> studentInfoList;
		public ArrayList<GradeList> gradeList;
		public ArrayList<ScoreTypeList> scoreTypeList;
		public ScoreSummary scoreSummary;
		public SelectedStudentInfo selectedStudentInfo;
	}
	public class SubjectList{
		public String name;
		public int subjectId;
	}
	public class ScoreList{
		public String createAt;
		public int reportId;
		public int score;
		public int scoreId;
		public int studentId;
		public int subjectId;
		public String updateAt;
	}
	public class StudentInfoList{
		public int classId;
		public int gradeId;
		public int isSelected;
		public String name;
		public String photo;
		public int studentId;
	}
	public class GradeList{
		public int gradeId;
		public String gradeName;
	}
	public class User{
		public int age;
		public long createAt;
		public int gender;
		public String loginName;
		public String mobile;
		public String password;
		public String photo;
		public int sex;
		public int status;
		public long updateAt;
		public int userId;
	}
	public class SelectedStudentInfo{
		public int studentId;
		public int gradeId;
		public int classId;
		public int isSelected;
		public String name;
		public String photo;
	}
	public class ScoreTypeList{
		public int scoreTypeId;
		public String scoreTypeName;
	}
	public class ScoreSummary{
		public int subjectId;
		public int trendDirection;
		public int trendValue;
		public String worlds;
		public String subjectName;
	}
}
