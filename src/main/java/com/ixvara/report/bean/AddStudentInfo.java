/*
 * Holds the user id, name, photo and grade id for adding a student.
 */
package com.ixvara.report.bean;

public class AddStudentInfo {
	public int userId;
	public String name;
	public String photo;
	public int gradeId;
}
