/*
 * Request body for changing a score report. Every field is private with a setter and no getter, so
 * callers fill it and its values can be read back only by field access such as reflection.
 */
package com.ixvara.report.bean;

import java.util.List;

/**
 * The request body for "modify a score report".
 */
public class ModifyGradeInfo {
	private int reportId;
	private String reportName;
	private int reportType;
	/**
	 * A String here, unlike the int ids.
	 */
	private String totalScore;
	private int studentId;
	private List<ScoreInfo> scoreList;
	/**
	 * Two separate Integer lists, each set through its own setter.
	 */
	private List<Integer> questionIdList;
	private List<Integer> questionList;

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public void setScoreList(List<ScoreInfo> scoreList) {
		this.scoreList = scoreList;
	}

	public void setQuestionIdList(List<Integer> questionIdList) {
		this.questionIdList = questionIdList;
	}

	public void setQuestionList(List<Integer> questionList) {
		this.questionList = questionList;
	}
}
