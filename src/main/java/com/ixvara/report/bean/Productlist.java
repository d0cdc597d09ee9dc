/*
 * A points-shop product with public fields and getters for all but count, which is read as a
 * field; Serializable, so it can travel as an Intent extra.
 */
package com.ixvara.report.bean;

import java.io.Serializable;

/**
 * A product of the points shop.
 */
public class Productlist implements Serializable {
	public int id;
	public String photo;
	public String mainPhoto;
	public String mainIntro;
	public String fullName;
	public String mainTitle;
	public String mainDesc;
	/**
	 * An int, like id and count.
	 */
	public int costScore;
	public int count;

	public int getId() {
		return id;
	}

	public String getPhoto() {
		return photo;
	}

	public String getMainPhoto() {
		return mainPhoto;
	}

	public String getMainIntro() {
		return mainIntro;
	}

	public String getFullName() {
		return fullName;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public String getMainDesc() {
		return mainDesc;
	}

	public int getCostScore() {
		return costScore;
	}
}
