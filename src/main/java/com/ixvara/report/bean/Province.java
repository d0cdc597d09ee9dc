/*
 * A province: its id, its name and its cities.
 */
package com.ixvara.report.bean;

import java.util.List;

public class Province {
	public int id;
	public String name;
	public List<City> cities;
}
