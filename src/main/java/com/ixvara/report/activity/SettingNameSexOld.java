/*
 * Lets the user edit one profile field (name, sex or age), chosen by the integer "code" extra, and
 * saves it to the server before returning it to the caller. For name it shows the EditText and
 * posts through MyAsyncTask with HttpURLConnection; for sex and age it fills the ListView through
 * MyAdapter and posts with AsyncHttpClient. In every case the save icon triggers the request, and
 * only a successful response updates the shared JsonUtil.appBean, sets the result and finishes.
 * Analytics page start and end events are keyed on the same code in onResume and onPause.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.base.MyBaseAdapter;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 设置姓名，性别,年龄的三种状态公用的activity
 * 
 */
public class SettingNameSexOld extends Activity {

	private ImageView bar_left_icon;
	private ImageView bar_right_icon;
	private TextView bar_centre_text;
	private TextView left_more_click;
	private TextView right_more_click;
	private ListView lv_old;
	private EditText et_name;
	/**
	 * Each of these constants is both an accepted "code" extra and the result code passed to
	 * setResult, so the caller can tell which field came back.
	 */
	private static final int NAME = 0x01;
	private static final int SEX = 0x02;
	private static final int OLD = 0x03;
	/**
	 * Any other value, including the default 0, hits the empty default branch, which leaves both
	 * input views hidden and registers no save listener.
	 */
	private int code;
	private Intent intent;
	private List<String> oldList;
	private MyAdapter myAdapter;
	private AppBean appBean;
	/**
	 * Holds the checked ListView position; MyAdapter reads it to draw the check mark, and the sex
	 * and age save handlers send it or derive the saved value from it.
	 */
	private int currentSelect;
	private int age;
	private ArrayList<String> sexList;
	/**
	 * Build.VERSION.SDK is the API level as a string, parsed here once; every finish below plays
	 * its custom transition only when this is above 5.
	 */
	int version = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();
	/**
	 * Concatenating a Class with "" uses Class.toString, giving "class
	 * com.ixvara.report.activity.SettingNameSexOld".
	 */
	public static final String Tag = SettingNameSexOld.class + "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_name_sex_old);
		TCAgent.setReportUncaughtExceptions(true); // 开启异常上报
		AppManager.getAppManager().addActivity(this);
		intent = getIntent();
		code = intent.getIntExtra("code", 0);
		initView();
		initData();
	}

	private void initData() {
		// The user object here is shared state, so assigning to it on a successful save makes the
		// new value visible to any other screen reading JsonUtil.appBean.
		appBean = JsonUtil.appBean;
		switch (code) {
		case NAME:
			bar_centre_text.setText("姓名");
			et_name.setVisibility(View.VISIBLE);
			// Prefills the field; the value actually sent is read again from the EditText when
			// MyAsyncTask starts.
			final String name = intent.getStringExtra("name");
			et_name.setText(name);
			bar_right_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = URLUtil.getURL()
							+ "/report_card/v01/users/modifyName/";
					MyAsyncTask myAsyncTask = new MyAsyncTask();
					myAsyncTask.execute(path);
				}
			});
			break;
		case SEX:
			bar_centre_text.setText("性别");
			// The index is used directly as a list position, so 0, 1 and 2 match the three entries
			// added in initSex.
			final int sexIndex = intent.getIntExtra("sexIndex", 0);
			lv_old.setVisibility(View.VISIBLE);
			initSex();
			if (sexList != null) {
				lv_old.setSelection(sexIndex);
				currentSelect = sexIndex;
				myAdapter = new MyAdapter(sexList);
				lv_old.setAdapter(myAdapter);
			}
			bar_right_icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String path = URLUtil.getURL()
							+ "/report_card/v01/users/modifySex/";

					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("userId", appBean.data.user.userId);
					// Sends the list position itself as the sex value.
					params.put("sex", currentSelect);

					client.post(path, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							ToastUtil.showToast(SettingNameSexOld.this, "修改成功",
									Toast.LENGTH_SHORT);
							appBean.data.user.sex = currentSelect;
							Intent intent = new Intent();
							intent.putExtra("sex", currentSelect);
							SettingNameSexOld.this.setResult(SEX, intent);
							SettingNameSexOld.this.finish();

							// The transition is requested after finish, as
							// overridePendingTransition applies to the finish that was just
							// started.
							if (version > 5) {
								overridePendingTransition(R.anim.push_left_in,
										R.anim.alphanormal);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastUtil.showToast(SettingNameSexOld.this, "修改失败 ",
									Toast.LENGTH_SHORT);
						}
					});
				}
			});

			// Clicking only moves the selection and redraws the rows; nothing is sent until the
			// save icon is pressed.
			lv_old.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					currentSelect = position;
					myAdapter.notifyDataSetChanged();
				}
			});
			break;
		case OLD:
			bar_centre_text.setText("年龄");
			lv_old.setVisibility(View.VISIBLE);
			age = intent.getIntExtra("age", 0);

			initOld();
			if (oldList != null) {
				myAdapter = new MyAdapter(oldList);
				lv_old.setAdapter(myAdapter);
			}
			bar_right_icon.setOnClickListener(new OnClickListener() {
				private int chosenAge;

				@Override
				public void onClick(View v) {
					String path = URLUtil.getURL()
							+ "/report_card/v01/users/modifyAge/";

					// Position 0 is the first entry and saves age 0; any other position p maps to
					// p + 24, matching initOld, e.g. position 1 gives 25 and position 30 gives 54.
					if (currentSelect == 0) {
						chosenAge = 0;
					} else {
						chosenAge = currentSelect + 24;
					}
					AsyncHttpClient client = new AsyncHttpClient();
					RequestParams params = new RequestParams();
					params.put("userId", appBean.data.user.userId);
					params.put("age", chosenAge);

					client.post(path, params, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							// chosenAge is a field of the click listener, so this callback reads
							// the value computed when save was pressed.
							appBean.data.user.age = chosenAge;
							Intent intent = new Intent();
							intent.putExtra("old", chosenAge);
							SettingNameSexOld.this.setResult(OLD, intent);
							SettingNameSexOld.this.finish();
							if (version > 5) {
								overridePendingTransition(
										R.anim.push_right_in,
										R.anim.push_right_out);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							ToastUtil.showToast(SettingNameSexOld.this, "修改年龄失败",
									Toast.LENGTH_SHORT);
						}
					});
				}
			});
			// The "age" extra is used as a list position here, not converted back through the +24
			// mapping.
			lv_old.setSelection(age);
			currentSelect = age;
			lv_old.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					currentSelect = position;
					myAdapter.notifyDataSetChanged();
				}

			});
			break;
		default:
			break;
		}
	}

	/**
	 * Renders the sex or age strings and shows the check icon only on the row equal to
	 * currentSelect, so notifyDataSetChanged is enough to move the mark.
	 */
	class MyAdapter extends MyBaseAdapter<String> {
		private ViewHolder holder;

		public MyAdapter(List<String> list) {
			super(list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
			// a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(SettingNameSexOld.this,
						R.layout.item_old, null);
				holder.tv_old = (TextView) convertView
						.findViewById(R.id.tv_old);
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_old.setText(list.get(position));
			if (currentSelect == position) {
				holder.iv.setVisibility(View.VISIBLE);
			} else {
				holder.iv.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Rebuilt on every call; the order fixes the sex value, as position 0, 1 or 2 is what gets
	 * saved.
	 */
	private void initSex() {
		sexList = new ArrayList<String>();
		sexList.add("未设置");
		sexList.add("男");
		sexList.add("女");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		right_more_click = (TextView) findViewById(R.id.right_more_click);
		et_name = (EditText) findViewById(R.id.et_name);
		lv_old = (ListView) findViewById(R.id.lv_old);
		bar_right_icon.setBackgroundResource(R.drawable.save);
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		// The text button and the back icon both just close without saving, using the same exit
		// animation as the back key.
		left_more_click.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingNameSexOld.this.finish();
				if (version > 5) {
					overridePendingTransition(R.anim.alphanormal,
							R.anim.push_right_out);
				}
			}
		});
		bar_left_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SettingNameSexOld.this.finish();
				if (version > 5) {
					overridePendingTransition(R.anim.alphanormal,
							R.anim.push_right_out);
				}
			}
		});
	}

	/**
	 * Gives 31 entries: the first entry, then the strings "25" through "54" for i from 0 to 29.
	 */
	private void initOld() {
		oldList = new ArrayList<String>();
		oldList.add("未设置");
		for (int i = 0; i < 30; i++) {
			oldList.add((i + 25) + "");
		}
	}

	class ViewHolder {
		TextView tv_old;
		ImageView iv;
	}

	/**
	 * Posts the new name as a form body and hands the response body to onPostExecute, which treats
	 * any non-null result as success.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private HttpURLConnection httpURLConnection;
		private int userId;
		private String name;
		private String result;

		@Override
		protected void onPreExecute() {
			// The user id and trimmed name are read here on the main thread, before doInBackground
			// runs off it, so the sent name is fixed at the moment save is pressed.
			userId = appBean.data.user.userId;
			name = et_name.getText().toString().trim();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				String path = params[0];
				URL url = new URL(path);
				URLConnection urlConnection = url.openConnection();
				httpURLConnection = (HttpURLConnection) urlConnection;
				httpURLConnection.setDoInput(true);// 设置输入
				httpURLConnection.setConnectTimeout(30000);// 30秒连接超时
				httpURLConnection.setReadTimeout(30000);// 30秒读取超时
				httpURLConnection.setRequestMethod("POST");// 设置请求方式
				httpURLConnection.setDoOutput(true);// 设置输出
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");// 设置接受的字符集
				httpURLConnection.setRequestProperty("content-type",
						"application/x-www-form-urlencoded;charset=utf8");
				// 跟随http重定向
				httpURLConnection.setInstanceFollowRedirects(true);
				// Chunked streaming sends the body without a Content-Length, in chunks of up to 5
				// bytes.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);

				// 拼接请求参数
				String data = "userId=" + userId;
				// URL-encoding keeps characters such as & or = in the name from breaking the form
				// body.
				data += "&name=" + URLEncoder.encode(name, "UTF8");
				// 写请求参数
				OutputStream outputStream = httpURLConnection.getOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(
						outputStream);
				dataOutputStream.write(data.getBytes("UTF8"));
				dataOutputStream.flush();
				dataOutputStream.close();
				// 获取响应内容
				int code = httpURLConnection.getResponseCode();
				// Only a 200 reply yields a body; other status codes or any exception leave result
				// null.
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpURLConnection
							.getInputStream();
					byte[] byte2 = IOUtil.readStream(inputStream);
					result = new String(byte2);
					inputStream.close();
					return result;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			httpURLConnection.disconnect();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result finishes nothing and shows no message, so the screen simply stays open
			// with the typed name.
			if (result != null) {
				appBean.data.user.loginName = name;
				Intent intent = new Intent();
				intent.putExtra("name", name);
				SettingNameSexOld.this.setResult(NAME, intent);
				SettingNameSexOld.this.finish();
				if (version > 5) {
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		// Page names must match those in onPause so each start is closed by the matching end
		// event.
		switch (code) {
		case NAME:
			TCAgent.onPageStart(this, "NameSetting_Page");
			break;
		case SEX:
			TCAgent.onPageStart(this, "Sex_Page");
			break;
		case OLD:
			TCAgent.onPageStart(this, "Age_Page");
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without saving, with the same animation as the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			if (version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		// Mirrors onResume; a code of 0 reports no page end, as none was started.
		switch (code) {
		case NAME:
			TCAgent.onPageEnd(this, "NameSetting_Page");
			break;
		case SEX:
			TCAgent.onPageEnd(this, "Sex_Page");
			break;
		case OLD:
			TCAgent.onPageEnd(this, "Age_Page");
			break;
		}
	}
}
