/*
 * Set-only body for changing a wrong question: question, subject and student ids, the description,
 * and images as a single String.
 */
package com.ixvara.report.bean;

/**
 * The request body for "modify a wrong question".
 */
public class ModifyWrongMessageInfo {
	private int questionId;
	private int subjectId;
	private int studentId;
	private String description;
	private String images;

	public void setQuestionId(int questionId) {
		this.questionId = questionId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImages(String images) {
		this.images = images;
	}
}
