/*
 * A city: its id, its name and its district names.
 */
package com.ixvara.report.bean;

import java.util.List;

public class City {
	public int id;
	public String name;
	public List<String> districts;
}
