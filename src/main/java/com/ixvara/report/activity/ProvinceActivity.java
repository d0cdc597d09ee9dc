/*
 * Walks the user through three picks on one ListView: a province, then one of its cities, then a
 * district of that city, each level loaded from CityDao. The current step is held in the fields:
 * cities is null while provinces are shown, and districts is null while cities are shown. Once
 * both are set, a tap picks a district, broadcasts the three names under the action "send", and
 * closes the page. The back arrow, the left text and the back key close the whole page at any
 * level.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.bean.City;
import com.ixvara.report.bean.Province;
import com.ixvara.report.dao.CityDao;
import com.ixvara.report.dao.CityDaoImpl;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：依次选省、市、区县，选完后广播"send"给收货地址页面
 */
public class ProvinceActivity extends Activity implements View.OnClickListener,
		OnItemClickListener {
	private ImageView bar_left_icon;
	private TextView bar_center_text;
	private TextView left_more_click;
	private ListView province_listview;
	/**
	 * Created in onCreate; its queries return their lists directly, so they run on the UI thread
	 * when a row is tapped.
	 */
	private CityDao cityDao;
	private List<Province> provinces;
	private List<City> cities;
	private List<String> districts;
	/**
	 * Names chosen at the earlier levels, kept for the final broadcast.
	 */
	private String province, city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager.getAppManager().addActivity(this);
		initView();
		// cityDao must exist before the province query, and initView must have run before showList
		// sets the title and the adapter.
		cityDao = new CityDaoImpl(this);
		provinces = cityDao.queryProvince();
		List<String> names = new ArrayList<String>();
		for (Province p : provinces) {
			names.add(p.name);
		}
		showList("选择省份", names);
	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		province_listview = (ListView) findViewById(R.id.province_listview);
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		province_listview.setOnItemClickListener(this);
	}

	/**
	 * Reuses one ListView for every level, setting the bar title and swapping in a
	 * one-line-per-name ArrayAdapter.
	 */
	private void showList(String title, List<String> names) {
		bar_center_text.setText(title);
		province_listview.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// cities is still null only at the province level, so position indexes provinces; for
		// example, tapping row 2 loads the cities of provinces.get(2).id.
		if (cities == null) {
			province = provinces.get(position).name;
			cities = cityDao.queryCity(provinces.get(position).id);
			List<String> names = new ArrayList<String>();
			for (City c : cities) {
				names.add(c.name);
			}
			showList("选择城市", names);
		} else if (districts == null) {
			city = cities.get(position).name;
			districts = cityDao.queryDistrict(cities.get(position).id);
			showList("选择区县", districts);
		} else {
			// 添加、修改收货地址页面都接收"send"
			Intent intent = new Intent("send");
			// The receiver gets names, not ids: the province and city remembered earlier, plus the
			// tapped district.
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			intent.putExtra("district", districts.get(position));
			sendBroadcast(intent);
			close();
		}
	}

	/**
	 * Shared by the final pick and every back control: it finishes the page, then slides it out
	 * when AnimUtil.version is above 5.
	 */
	private void close() {
		finish();
		if (AnimUtil.version > 5) {
			overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			close();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "Province_Page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "Province_Page");
	}
}
