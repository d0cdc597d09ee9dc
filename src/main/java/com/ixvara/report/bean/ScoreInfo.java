package com.ixvara.report.bean;

/**
 * One subject's score in the "modify a score report" request.
 */
public class ScoreInfo {
	private int score;
	private int studentId;
	private int reportId;
	private int subjectId;

	public void setScore(int score) {
		this.score = score;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
}
