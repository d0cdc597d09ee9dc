/*
 * Lets the user enter a consignee's name, phone number, detailed address and region, checks them,
 * and posts them as JSON to the server's consignee-add endpoint. The region is picked in
 * ProvinceActivity and comes back through a "send" broadcast, which the receiver registered in
 * onCreate writes into sProvince and its label. Pressing save runs checkInput, which builds
 * postAddressInfo; only then does the AsyncTask read that field on a background thread. The task
 * closes the screen when the reply's code is 200, and onDestroy unregisters the receiver.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.AddressListInfo;
import com.ixvara.report.bean.PostAddressBean;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.RegexUtils;
import com.ixvara.report.utils.URLUtil;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends Activity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver stays registered for the activity's whole life, so a region chosen in
		// ProvinceActivity still reaches this screen while it is in the background.
		myReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// Only broadcasts whose action is exactly "send" are delivered, so the sender must use the
		// same string.
		filter.addAction("send");
		registerReceiver(myReceiver, filter);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_address);
		// initView must run before initData, because initData sets the icon and title on views
		// that initView looks up.
		initView();
		initData();
	}

	private void initData() {
		// URLUtil.getURL() supplies the host part, and the save task posts to this full path.
		addAddressUrl = URLUtil.getURL() + "/report_card/v03/consignee/add";
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_centre_text.setText("添加收货人信息");
	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		add_address_etName = (EditText) findViewById(R.id.add_address_etName);
		add_address_etNumber = (EditText) findViewById(R.id.add_address_etNumber);
		add_address_etAddress = (EditText) findViewById(R.id.add_address_etAddress);
		add_address_tvSave = (TextView) findViewById(R.id.add_address_tvSave);
		add_address_tvProvince = (TextView) findViewById(R.id.add_address_tvProvince);
		add_address_rlProvince = (RelativeLayout) findViewById(R.id.add_address_rlProvince);

		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		add_address_tvSave.setOnClickListener(this);
		add_address_rlProvince.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Both the back icon and the text beside it close the screen with the same exit animation.
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			// The custom transition is applied only when AnimUtil.version is above 5; otherwise
			// the default animation is used.
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;
		// Opens the region picker; the choice does not come back as an activity result but through
		// the "send" broadcast handled by MyBroadcastReceiver.
		case R.id.add_address_rlProvince:
			Intent intent = new Intent(AddAddressActivity.this,
					ProvinceActivity.class);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;
		case R.id.add_address_tvSave:
			// checkInput fills postAddressInfo as a side effect, so the task starts only after the
			// bean has been built from the current fields.
			if (checkInput()) {
				AddaddressAsyncTask addaddressAsyncTask = new AddaddressAsyncTask();
				addaddressAsyncTask.execute(addAddressUrl);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Posts postAddressInfo as JSON to the URL passed to execute and returns the raw response
	 * body, or null when the status is not 200 or an exception is caught.
	 */
	class AddaddressAsyncTask extends AsyncTask<String, Integer, String> {
		private HttpURLConnection httpURLConnection;
		private String result;

		@Override
		protected String doInBackground(String... params) {
			try {
				String path = params[0];
				Gson gson = new Gson();
				// The bean is serialized on the background thread from the activity field, so the
				// body matches what checkInput last stored.
				String strJson = gson.toJson(postAddressInfo);
				URL url = new URL(path);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setReadTimeout(30000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
				httpURLConnection.setRequestProperty("accept", "*/*");
				httpURLConnection.setRequestProperty("connection", "Keep-Alive");
				// 设置文件类型:
				httpURLConnection.setRequestProperty("content-type", "application/json");
				
				httpURLConnection.setInstanceFollowRedirects(true);
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);
				OutputStream out = httpURLConnection.getOutputStream();
				DataOutputStream dos = new DataOutputStream(out);
				// The body is sent as UTF-8 bytes, matching the Accept-Charset header; closing the
				// stream ends the request body before the status is read.
				dos.write(strJson.getBytes("UTF8"));
				dos.flush();
				dos.close();
				// Any status other than 200 leaves result null, which onPostExecute treats as no
				// response.
				if (httpURLConnection.getResponseCode() == 200) {
					// 获取响应的输入流对象
					InputStream is = httpURLConnection.getInputStream();
					byte[] resultByte = IOUtil.readStream(is);
					// Decoded with the platform default charset.
					result = new String(resultByte);
					// 释放资源
					is.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 断开连接
				httpURLConnection.disconnect();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// no response when the request failed
			if (result == null) {
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				// The integer "code" field is the status inside the reply; for example
				// {"code":200,"data":{...}} closes the screen, while any other code leaves the
				// user on the form with no message.
				int code = object.getInt("code");
				if (code == 200) {
					Log.e("==============", ""+result);
					// "data" must parse as a JSON object; if it is missing or malformed, a
					// JSONException is thrown and finish is skipped.
					new JSONObject(object.getString("data"));
					finish();
					if (AnimUtil.version > 5) {
						overridePendingTransition(R.anim.alphanormal,
								R.anim.push_right_out);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes with the exit animation, then the event still goes on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 判断所填内容
	 */
	private boolean checkInput() {
		// Stays true only when all four values are non-empty and the number passes
		// RegexUtils.isMobileNum.
		boolean flag = true;
		// Input is trimmed, so a field holding only spaces counts as empty.
		sName = add_address_etName.getText().toString().trim();
		sNumber = add_address_etNumber.getText().toString().trim();
		sAddress = add_address_etAddress.getText().toString().trim();

		// sProvince is set only by the broadcast receiver, so until a region has been picked it is
		// null and the form is rejected.
		if (sName.equals("") || sName == null ||
				sNumber.equals("") || sNumber == null ||
				sAddress.equals("") || sAddress == null ||
				sProvince == null || sProvince.equals("")) {
			Toast.makeText(AddAddressActivity.this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
			flag = false;
		} else if (!RegexUtils.isMobileNum(sNumber)) {
			Toast.makeText(AddAddressActivity.this, "请填写正确的手机号码！",
					Toast.LENGTH_SHORT).show();
			flag = false;
		}else {
			addressInfo = new AddressListInfo.AddressInfo(sName, sAddress,
					sNumber, 1, sProvince);
			// Both beans hold the same trimmed values, but only postAddressInfo is sent; the user
			// id comes from the login data held in JsonUtil.appBean.
			postAddressInfo = new PostAddressBean(JsonUtil.appBean.data.user.userId, sName, sAddress,
					sNumber, sProvince);
		}

		return flag;
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// If any extra is missing, string concatenation writes the text "null" into sProvince.
			// It is then non-empty and passes the completeness check in checkInput.
			province = intent.getStringExtra("province");
			city = intent.getStringExtra("city");
			county = intent.getStringExtra("district");
			// The three parts are joined with no separator, so "A", "B" and "C" give "ABC".
			sProvince = province + city + county;
			add_address_tvProvince.setText(sProvince);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(myReceiver);
	}

	private String province;
	private String city;
	private String county;

	private PopupWindow popuWindow1;
	private View contentView1;
	private TextView left_more_click;
	private Button mBtnConfirm;
	/**
	 * Written by checkInput and read by the background task.
	 */
	private PostAddressBean postAddressInfo;
	private String addAddressUrl;
	MyBroadcastReceiver myReceiver;
	AddressListInfo.AddressInfo addressInfo;
	/**
	 * The joined region string; it stays null until the first "send" broadcast arrives.
	 */
	private String sProvince;
	private String sName;
	private String sNumber;
	private String sAddress;
	TextView bar_centre_text;
	ImageView bar_left_icon;// 头部栏目左边图标
	TextView add_address_tvSave;// 保存
	TextView add_address_tvProvince;// 省份
	EditText add_address_etName;// 收货人姓名
	EditText add_address_etNumber;// 电话
	EditText add_address_etAddress;// 详细地址
	RelativeLayout add_address_rlProvince;// 所在地
}
