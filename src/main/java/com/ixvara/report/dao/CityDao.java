package com.ixvara.report.dao;

import com.ixvara.report.bean.City;
import com.ixvara.report.bean.Province;

import java.util.List;

/**区域表dao
 */
public interface CityDao {
	
	/**查询省份信息
	 * @return
	 */
	public List<Province> queryProvince();
	
	/**根据省份编号查询城市信息
	 * @param province_id
	 * @return
	 */
	public List<City> queryCity(int province_id);
	
	/**根据城市编号查询区县信息
	 * @param city_id
	 * @return
	 */
	public List<String> queryDistrict(int city_id);

}
