/*
 * Shows the prize shop. onCreate starts one GET of the online product list, which MyAsyncTask
 * parses into marketInfo. The result fills a banner with the main product and a grid of the other
 * products through GvAdapter. Tapping the banner or a grid item opens ExchangeDetail with that
 * product and the integralcount string passed on unchanged from the launching Intent. Until the
 * list arrives, marketInfo is null.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.MarketInfo;
import com.ixvara.report.bean.Productlist;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * 兑换商品---商城
 * 
 * 
 */
public class ExchangeShop extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	int version = Integer.valueOf(Build.VERSION.SDK);
	private TextView bar_centre_text;
	private ImageView bar_left_icon;
	private TextView left_more_click;
	private TextView right_more_click;

	private ImageView ecshop_ivBanner;
	private MyGridView gv_ecshop;
	private ImageView bar_right_icon;

	/**
	 * The list request reads this field through MyAsyncTask.onPreExecute.
	 */
	String path = URLUtil.getURL() + "/report_card/v03/exchange/products/online/list";// 网络请求路径
	private MarketInfo marketInfo;
	/**
	 * Received as a string extra and forwarded to ExchangeDetail without parsing.
	 */
	private String integralcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_shop);
		TCAgent.setReportUncaughtExceptions(true);

		AppManager.getAppManager().addActivity(this);
		// 创建默认的ImageLoader配置参数
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(getApplicationContext());
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(configuration);
		integralcount = getIntent().getStringExtra("integralcount");
		initView();
		initData();
	}

	private void initData() {
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_centre_text.setText("奖品兑换");
		// The right bar icon is hidden, and right_more_click gets no listener, so only the left
		// side of the bar reacts.
		bar_right_icon.setVisibility(View.GONE);
		MyAsyncTask task = new MyAsyncTask();
		// Runs once per creation, because onResume does not restart it.
		task.execute();

	}

	private void initView() {
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		right_more_click = (TextView) findViewById(R.id.right_more_click);

		ecshop_ivBanner = (ImageView) findViewById(R.id.ecshop_ivBanner);
		gv_ecshop = (MyGridView) findViewById(R.id.gv_ecshop);

		ecshop_ivBanner.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);

		// Grid taps are handled by onItemClick below.
		gv_ecshop.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out); // Activity的平移动画效果
			}
			break;
		// marketInfo is assigned only when MyAsyncTask finishes, so it is null before the list
		// has loaded, and the banner then has no prize to open.
		case R.id.ecshop_ivBanner:
			if (marketInfo == null) {
				break;
			}
			Intent intent = new Intent(ExchangeShop.this, ExchangeDetail.class);
			intent.putExtra("MainProduct", marketInfo.data.mainProduct);
			intent.putExtra("integralcount", integralcount);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal); // Activity的平移动画效果
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "ExchangeShop_Page");
	}

	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private String urlString;
		private String result;

		@Override
		protected void onPreExecute() {
			// The URL is copied on the UI thread before doInBackground uses it.
			urlString = path;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(urlString);
				HttpURLConnection client = (HttpURLConnection) url.openConnection();
				client.setRequestMethod("GET");
				// The connect timeout is 3 seconds, but a slow response may take up to 50 seconds
				// to read.
				client.setConnectTimeout(3000);// 网络请求，连接超时设置为3秒
				client.setReadTimeout(50000);// 读取超时50秒
				client.connect();
				// 服务器返回的响应码
				int code = client.getResponseCode();
				// Any status other than 200 leaves result null, so the screen stays empty.
				if (code == 200) {
					// http响应成功，要解析请求返回的Json字符串
					// 得到基于字节流的输入流
					InputStream in = client.getInputStream();
					byte[] readStream = IOUtil.readStream(in);
					result = new String(readStream);

				}

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure marketInfo stays null, which the banner click checks for.
			if (result == null) {
				return;
			}

			// 请求结果的json，转换成实体
			marketInfo = GsonUtil.json2Bean(result, MarketInfo.class);
			// The banner URL is used as-is, unlike the grid photos, whose host is replaced.
			ImageLoader.getInstance().displayImage(marketInfo.data.mainProduct.mainPhoto, ecshop_ivBanner);
			gv_ecshop.setAdapter(new GvAdapter(marketInfo.data.productList));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(ExchangeShop.this, ExchangeDetail.class);
		// position indexes productList directly; the grid has items only after the adapter built
		// from that same list is set.
		intent.putExtra("Productlist", marketInfo.data.productList.get(position));
		intent.putExtra("integralcount", integralcount);
		startActivity(intent);
		if (AnimUtil.version > 5) {
			overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal); // Activity的平移动画效果
		}
		
	}

	/**
	 * Binds each Productlist of the list held by MyBaseAdapter to one grid cell.
	 */
	class GvAdapter extends MyBaseAdapter<Productlist> {
		public GvAdapter(List<Productlist> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GvHolder holder = null;
			// New cells are inflated once and keep their child views in a GvHolder tag; recycled
			// cells reuse the tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = View.inflate(getBaseContext(), R.layout.item_ecshop_gv, null);
				holder = new GvHolder();
				holder.gv_name = (TextView) convertView.findViewById(R.id.item_ecshop_name);
				holder.gv_image = (ImageView) convertView.findViewById(R.id.item_ecshop_image);
				holder.gv_fullname = (TextView) convertView.findViewById(R.id.item_ecshop_fullname);
				holder.gv_integral = (TextView) convertView.findViewById(R.id.item_ecshop_integral);

				convertView.setTag(holder);
			} else {
				holder = (GvHolder) convertView.getTag();
			}
			// Puts the API host in place of "host.example" in the product photo URL, as on the
			// product screen; the photo must contain the marker.
			String[] split = list.get(position).photo.split("host.example");
			ImageLoader.getInstance().displayImage(split[0] + android.net.Uri.parse(URLUtil.getURL()).getHost() + split[1], holder.gv_image);
			holder.gv_name.setText(list.get(position).getMainIntro());
			holder.gv_fullname.setText(list.get(position).getFullName());
			// costScore is turned into text by concatenation, since setText with an int would be
			// read as a resource id.
			holder.gv_integral.setText(list.get(position).costScore + "");
			return convertView;
		}

		class GvHolder {
			TextView gv_name;
			ImageView gv_image;
			TextView gv_fullname;
			TextView gv_integral;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out); // Activity的平移动画效果
			}
		}
		// Back still reaches the superclass after finish().
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		// Ends the "ExchangeShop_Page" tracking that onResume started.
		TCAgent.onPageEnd(this, "ExchangeShop_Page");
	}
}
