/*
 * Holds a text description and an image path for one entry.
 */
package com.ixvara.report.bean;

public class AddGradeWrongInfo {
	public String description;
	public String imagePath;
}
