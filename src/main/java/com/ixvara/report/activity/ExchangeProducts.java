/*
 * Shows one product for exchange and submits the exchange for it. The product and user id come in
 * through the launching Intent. Each onResume fetches the signed-in user's consignee list with
 * MygetAddAsyncTask, shows the default address and copies it into consignee, address and mobile.
 * The exchange button checks those three fields and lets MyAsyncTask POST them with the user and
 * product ids as JSON. A response code of 200 opens ExchangeState; any other code shows a toast.
 * Because onResume reloads the address, a change made in AddressListActivity shows up on return.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.AddressListInfo;
import com.ixvara.report.bean.ExchangrInfo;
import com.ixvara.report.bean.Productlist;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.GsonUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.RegexUtils;
import com.ixvara.report.utils.URLUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换商品
 *
 */
public class ExchangeProducts extends FragmentActivity implements View.OnClickListener {
	/**
	 * Class.toString adds a "class " prefix, so this holds "class
	 * com.ixvara.report.activity.ExchangeProducts".
	 */
	public static final String Tag = "" + ExchangeProducts.class;
	private TextView bar_centre_text;
	private TextView left_more_click;
	private ImageView bar_left_icon;

	private TextView product_name; // 商品名称
	private ImageView product_photo; // 商品图片
	private LinearLayout exchange_manager_address;// 收货地址布局

	private TextView tv_exchange_name;
	private TextView tv_exchange_address;
	private TextView tv_exchange_mobile;

	int version = Integer.valueOf(Build.VERSION.SDK);
	private TextView tv_button;
	/**
	 * consignee, address and mobile stay null until MygetAddAsyncTask finds a default address; the
	 * exchange button reads them to decide whether to submit.
	 */
	private String consignee;// 收货人姓名
	private String address;// 收货人地址
	private String mobile;// 收货人手机号码
	private int userid;// 用户ID

	private Productlist productlist;
	/**
	 * MyAsyncTask POSTs to this URL by reading the field directly.
	 */
	private String path = URLUtil.getURL() + "/report_card/v02/exchange/";
	/**
	 * Holds the last parsed consignee list; it is replaced on each load.
	 */
	private ArrayList<AddressListInfo.AddressInfo> infolist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_exchange_products);
		// Has TCAgent report uncaught exceptions, before any of this screen's own setup runs.
		TCAgent.setReportUncaughtExceptions(true);

		AppManager.getAppManager().addActivity(this);
		// 创建默认的ImageLoader配置参数
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(getApplicationContext());
		// Initialize ImageLoader with configuration.

		ImageLoader.getInstance().init(configuration);
		Intent intent = getIntent();
		// productlist must be present, because initData and MyAsyncTask dereference it; userid
		// falls back to 0 when the extra is missing.
		productlist = (Productlist) intent.getSerializableExtra("product");
		userid = intent.getIntExtra("userid", 0);// 获取该用户的ID
		// initView has to run first, because initData sets text and listeners on the views it
		// looks up.
		initView();
		initData();
	}

	private void initData() {
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_centre_text.setText("兑换商品");
		product_name.setText(productlist.getFullName());
		String[] split = productlist.getPhoto().split("host.example");
		ImageLoader.getInstance().displayImage(split[0] + android.net.Uri.parse(URLUtil.getURL()).getHost() + split[1], product_photo);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		product_photo = (ImageView) findViewById(R.id.product_photo);
		product_name = (TextView) findViewById(R.id.product_name);
		tv_exchange_address = (TextView) findViewById(R.id.tv_exchange_address);
		tv_button = (TextView) findViewById(R.id.tv_exchange_button);
		tv_exchange_mobile = (TextView) findViewById(R.id.tv_exchange_mobile);
		tv_exchange_name = (TextView) findViewById(R.id.tv_exchange_name);
		exchange_manager_address = (LinearLayout) findViewById(R.id.exchange_manager_address);
		exchange_manager_address.setOnClickListener(this);
		tv_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			// The transition is overridden right after finish() so that the closing uses these
			// animations.
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out); // Activity的平移动画效果
			}
			break;
		case R.id.exchange_manager_address:
			Intent intent2 = new Intent(this, AddressListActivity.class);
			startActivity(intent2);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal); // Activity的平移动画效果
			}
			break;
		case R.id.tv_exchange_button:
			// Any null or empty receiver field blocks the request; this is the case before a
			// default address has loaded.
			if (consignee == null || consignee.equals("") || address == null || address.equals("") || mobile == null || mobile.equals("")) {
				Toast.makeText(ExchangeProducts.this, "请输入您的信息！", Toast.LENGTH_SHORT).show();
			} else {
				// A number that RegexUtils rejects gets the same toast as missing data, so no
				// request is sent.
				if (RegexUtils.isMobileNum(mobile)) {
					MyAsyncTask myAsyncTask = new MyAsyncTask();
					myAsyncTask.execute(path);
				} else {
					Toast.makeText(ExchangeProducts.this, "请输入您的信息！", Toast.LENGTH_SHORT).show();
				}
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
		TCAgent.onPageStart(this, "ExchangeProduct_Page");
		// onCreate has already run initView and initData, so the first display runs them twice.
		// Every resume also reloads the address list.
		initView();
		initData();
		MygetAddAsyncTask mygetAddAsyncTask = new MygetAddAsyncTask();
		mygetAddAsyncTask.execute();
	}

	/**
	 * POSTs the exchange request in the background and, on the UI thread, routes to the result
	 * screen or shows a toast.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private String result;
		private HttpURLConnection httpURLConnection;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// ExchangrInfo is filled from the activity's fields at the moment the task runs,
				// then serialised by Gson into the JSON body.
				ExchangrInfo exchangrInfo = new ExchangrInfo();
				exchangrInfo.userId = userid;
				exchangrInfo.productId = productlist.getId();
				exchangrInfo.consignee = consignee;
				exchangrInfo.address = address;
				exchangrInfo.mobile = mobile;
				Gson gson = new Gson();
				String json = gson.toJson(exchangrInfo);
				URL url = new URL(path);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(30 * 1000);
				httpURLConnection.setReadTimeout(30 * 1000);
				// 设置请求头信息
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection.setRequestProperty("accept", "*/*");
				httpURLConnection.setRequestProperty("connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("content-type", "application/json");
				httpURLConnection.setInstanceFollowRedirects(true);
				// Sends the body with chunked transfer encoding instead of a fixed Content-Length.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
				// The JSON is encoded as UTF-8 bytes, to match the Accept-Charset header set
				// above.
				outputStream.write(json.getBytes("UTF8"));
				outputStream.flush();
				outputStream.close();
				// The body is read only on HTTP 200; any other status leaves result null, so
				// onPostExecute does nothing.
				if (httpURLConnection.getResponseCode() == 200) {
					InputStream inputStream = httpURLConnection.getInputStream();
					byte[] readStream = IOUtil.readStream(inputStream);
					// Decodes with the platform default charset.
					result = new String(readStream);
					inputStream.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			httpURLConnection.disconnect();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, from a failed connection or a non-200 status, gives the user no
			// feedback.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String msg = jsonObject.getString("msg");
					// "code" is the server's own status inside the JSON, not the HTTP status. A
					// missing "msg" or "code" key throws JSONException, which is only printed.
					int code = jsonObject.getInt("code");
					if (code == 200) {
						Intent intent = new Intent(ExchangeProducts.this, ExchangeState.class);
						startActivity(intent);
						if (AnimUtil.version > 5) {
							overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal); // Activity的平移动画效果
						}
					} else {
						// Every code other than 200 is shown as "not enough points", whatever the
						// server's reason.
						Toast.makeText(ExchangeProducts.this, "您的积分暂不足以兑换此商品!", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Loads the consignee list for the user id held in JsonUtil.appBean, not the userid extra, and
	 * shows its default address.
	 */
	class MygetAddAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... urls) {
			try {
				HttpClient client = new DefaultHttpClient();
				// 拼接url和参数，并发送请求，指定请求方法，并得到响应对象，
				HttpGet get = new HttpGet(URLUtil.getURL() + "/report_card/v03/consignee/" + JsonUtil.appBean.data.user.userId + "/list");
				// 得到响应对象response
				HttpResponse response = client.execute(get);
				// examine the response status
				// 判断是否请求成功
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// 获得相应的实体对象,从正文获取数据
					HttpEntity entity = response.getEntity();
					// 获得流
					InputStream is = entity.getContent();
					// Copies the response 1024 bytes at a time into memory, then decodes it as
					// UTF-8.
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] data = new byte[1024];
					int length = -1;
					while ((length = is.read(data)) != -1) {
						baos.write(data, 0, length);
					}
					// 返回字符串信息
					return new String(baos.toByteArray(), "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached on a non-200 status or after an exception; onPostExecute then skips parsing.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 解析json字符串
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// A JSON code of 200 is required before GsonUtil parses the same string into
					// AddressListInfo.
					if (code == HttpStatus.SC_OK) {

						AddressListInfo listInfo = GsonUtil.json2Bean(result, AddressListInfo.class);
						infolist = listInfo.data;
						// An empty or null list leaves the views and the three fields as they
						// were.
						if (infolist != null && infolist.size() >= 1) {
							for (AddressListInfo.AddressInfo info : infolist) {
								// Entries before the first default one set the placeholder texts.
								// The first default entry overwrites them and stops the loop. For
								// example, [non-default, default] ends showing the second entry.
								// With no default entry, the placeholders stay and consignee,
								// address and mobile keep their earlier values.
								if (info.isDefaultAddress == 1) {
									tv_exchange_name.setText(info.consigneeName);
									tv_exchange_address.setText(info.addressRange + info.consigneeAddress);
									tv_exchange_mobile.setText(info.consigneePhone);
									// The fields are read back from the views, so address is
									// addressRange followed by consigneeAddress, trimmed.
									consignee = tv_exchange_name.getText().toString().trim();
									address = tv_exchange_address.getText().toString().trim();
									mobile = tv_exchange_mobile.getText().toString().trim();
									break;
								} else {
									tv_exchange_name.setText("收货人");
									tv_exchange_address.setText("收货地址");
									tv_exchange_mobile.setText("手机号");
								}
							}
						}
					} else {
						Toast.makeText(ExchangeProducts.this, "请求失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed body is reported with the same toast as a non-200 code.
					Toast.makeText(ExchangeProducts.this, "请求失败", Toast.LENGTH_SHORT).show();
				}

			}
		}
	}

	/**
	 * The back key finishes with a slide-out transition, and the event is still passed to the
	 * superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out); // Activity的平移动画效果
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the "ExchangeProduct_Page" tracking that onResume started.
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "ExchangeProduct_Page");
	}
}
