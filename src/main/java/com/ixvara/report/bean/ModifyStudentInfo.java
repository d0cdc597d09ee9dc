/*
 * Holds the user id, student id, name, photo and grade id for one student.
 */
package com.ixvara.report.bean;

public class ModifyStudentInfo {
	public int userId;
	public int studentId;
	public String name;
	public String photo;
	public int gradeId;
}
