/*
 * Holds one student's class, grade, selection flag, name, photo and id.
 */
package com.ixvara.report.bean;

public class StudentInfoList {
	
	public int classId;
	public int gradeId;
	public int isSelected;
	public String name;
	public String photo;
	public int studentId;
}
