/*
 * Holds one score row tagged with its report and report type.
 */
package com.ixvara.report.bean;

public class ScoreTypeList {

	public String createAt;
	public int reportId;
	public int reportTypeId;
	public int score;
	public int scoreId;
	public int studentId;
	public int subjectId;
	public long updateAt;
}
