/*
 * Ties one description and images string to a student id and a subject id.
 */
package com.ixvara.report.bean;

/**
 * @ClassName: AddWrongInfo
 * @Description: 添加错题信息
 * 
 */
public class AddWrongInfo {

	public String description;
	public String images;
	public int studentId;
	public int subjectId;

}
