/*
 * Loads the bundled province, city and district tree once in the constructor and answers each
 * lookup by walking it in order. The queries return lists taken from the tree itself, or a new
 * empty list when no id matches.
 */
package com.ixvara.report.dao;

import android.content.Context;

import com.ixvara.report.R;
import com.ixvara.report.bean.City;
import com.ixvara.report.bean.Province;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**区域表dao：读随应用发布的res/raw/city.json（省，下含市，市下含区县）
 */
public class CityDaoImpl implements CityDao {
	private List<Province> provinces = new ArrayList<Province>();

	public CityDaoImpl(Context context) {
		try {
			String json = new String(IOUtil.readStream(context.getResources()
					.openRawResource(R.raw.city)));
			// If reading or parsing fails, the exception is printed and provinces stays the empty
			// list, so every query then returns an empty list.
			provinces = Arrays.asList(GsonUtil.json2Bean(json, Province[].class));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<Province> queryProvince() {
		return provinces;
	}

	@Override
	public List<City> queryCity(int province_id) {
		for (Province province : provinces) {
			if (province.id == province_id) {
				return province.cities;
			}
		}
		return new ArrayList<City>();
	}

	@Override
	public List<String> queryDistrict(int city_id) {
		// Cities are searched across all provinces and the first id match wins, so city ids are
		// treated as unique over the whole tree.
		for (Province province : provinces) {
			for (City city : province.cities) {
				if (city.id == city_id) {
					return city.districts;
				}
			}
		}
		return new ArrayList<String>();
	}
}
