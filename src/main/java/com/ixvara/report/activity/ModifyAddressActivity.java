/*
 * Edits an existing consignee record (name, phone, region, street address, default flag) handed in
 * as the serializable "AddressInfo" extra, and saves the edit by posting JSON to the server.
 * onCreate registers a receiver for "send" broadcasts, reads the extra, binds the views and fills
 * them. Tapping the region row opens ProvinceActivity, and the chosen region comes back through
 * that broadcast into the region text. Saving runs checkInput, which builds the request object;
 * the background task then posts it and closes the screen when the reply's code is 200.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.AddressListInfo.AddressInfo;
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

public class ModifyAddressActivity extends Activity implements View.OnClickListener {

	EditText modify_address_etName;
	EditText modify_address_etNumber;
	EditText modify_address_etAddress;
	TextView modify_address_tvSave;
	TextView modify_address_tvProvince;
	RelativeLayout modify_address_rlProvince;
	TextView bar_centre_text;
	ImageView bar_left_icon;
	private Button mBtnConfirm;
	private PopupWindow popuWindow1;
	private View contentView1;
	private CheckBox modify_address_cbDefault;
	MyBroadcastReceiver myReceiver;
	private AddressInfo addressInfoin;
	/**
	 * Built once at class initialization from the URLUtil.getURL() base plus a fixed path.
	 */
	private static final String modifyAddressUrl = URLUtil.getURL()
			+ "/report_card/v03/consignee/update";
	/**
	 * Request body, assigned only by checkInput when the input passes and read later by the
	 * background task, so it must be set before the task executes.
	 */
	AddressInfo addressInfo;
	/**
	 * Latest region parts received from the "send" broadcast.
	 */
	public  String province,city,county;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		myReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("send");
		// The receiver has to stay registered while ProvinceActivity is in front, because the
		// picked region reaches this still-running screen as a broadcast; onDestroy unregisters
		// it.
		registerReceiver(myReceiver, intentFilter);
		setContentView(R.layout.activity_modify_address);
		// Null when the screen is started without the extra; initData then leaves every field
		// empty.
		addressInfoin = (AddressInfo) getIntent()
				.getSerializableExtra("AddressInfo");
		initView();
		initData();
	}

	private void initData() {
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_centre_text.setText("修改收货人信息");
		if (addressInfoin != null) {
			modify_address_etName.setText(addressInfoin.getConsigneeName());
			modify_address_etNumber
					.setText(addressInfoin.getConsigneePhone());
			modify_address_tvProvince.setText(addressInfoin.getAddressRange());
			modify_address_etAddress.setText(addressInfoin
					.getConsigneeAddress());
			// Only the values 1 and 0 change the checkbox; any other value keeps the layout's
			// initial state.
			if (addressInfoin.getIsDefaultAddress() == 1) {
				modify_address_cbDefault.setChecked(true);
			} else if (addressInfoin.getIsDefaultAddress() == 0) {
				modify_address_cbDefault.setChecked(false);
			}
		}
	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		modify_address_etName = (EditText) findViewById(R.id.modify_address_etName);
		modify_address_etNumber = (EditText) findViewById(R.id.modify_address_etNumber);
		modify_address_etAddress = (EditText) findViewById(R.id.modify_address_etAddress);
		modify_address_tvSave = (TextView) findViewById(R.id.modify_address_tvSave);
		modify_address_tvProvince = (TextView) findViewById(R.id.modify_address_tvProvince);
		modify_address_rlProvince = (RelativeLayout) findViewById(R.id.modify_address_rlProvince);
		modify_address_cbDefault = (CheckBox) findViewById(R.id.modify_address_cbDefault);
		bar_left_icon.setOnClickListener(this);
		modify_address_tvSave.setOnClickListener(this);
		modify_address_rlProvince.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.bar_left_icon:
			finish();
			// The custom slide-out transition is used only when AnimUtil.version is above 5;
			// otherwise the system default animation plays.
			if(AnimUtil.version>5){
				overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
			}
			break;
		case R.id.modify_address_tvSave:
			// Invalid input only shows a toast, and no request is sent.
			if (checkInput()) {
				ModifyaddressAsyncTask mAsyncTask = new ModifyaddressAsyncTask();
				mAsyncTask.execute(modifyAddressUrl);
			}
			break;
		case R.id.modify_address_rlProvince:
			intent = new Intent(this, ProvinceActivity.class);
			startActivity(intent);
			if(AnimUtil.version>5){
				overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same transition as the title-bar back icon, and
		// the event is still handed to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			if(AnimUtil.version>5){
				overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
    }

	/**
	 * @return 获取输入框输入信息，判断输入是否正确
	 */
	private boolean checkInput() {

		// Name, phone and address are trimmed, while the region text is read as shown.
		String sName = modify_address_etName.getText().toString().trim();
		String sNumber = modify_address_etNumber.getText().toString().trim();
		String sAddress = modify_address_etAddress.getText().toString().trim();
		String sProvince = modify_address_tvProvince.getText().toString();
		// The empty check runs before the phone format check, so an empty phone field gets the
		// "fill in everything" toast rather than the phone toast.
		if (sName.equals("") || sNumber.equals("") || sAddress.equals("") || sProvince.equals("") || sProvince==null) {
			Toast.makeText(this, "请填写完整信息！", Toast.LENGTH_SHORT).show();
			return false;
		} else if (!RegexUtils.isMobileNum(sNumber)) { // 判断手机号码
			Toast.makeText(this, "请填写正确的手机号码！", Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// The checkbox becomes isDefaultAddress 1 or 0; the id from the incoming record is
			// kept so the server updates that record, and the user id comes from JsonUtil.appBean.
			if (modify_address_cbDefault.isChecked()) {
				addressInfo = new AddressInfo(JsonUtil.appBean.data.user.userId,
						addressInfoin.getId(), sName, sAddress, sNumber, 1,sProvince);
			} else {
				addressInfo = new AddressInfo(JsonUtil.appBean.data.user.userId,
						addressInfoin.getId(), sName, sAddress, sNumber, 0,
						sProvince);
			}
			return true;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(myReceiver);
	}

	/**
	 * Does the network call off the main thread; result stays null unless the server answers HTTP
	 * 200.
	 */
	class ModifyaddressAsyncTask extends AsyncTask<String, Integer, String> {

		private String result;
		private HttpURLConnection httpURLConnection;

		@Override
		protected String doInBackground(String... params) {
			try {
				String path = params[0];
				Gson gson = new Gson();
				// Gson serializes addressInfo as it is when the task runs.
				String json = gson.toJson(addressInfo);
				URL url = new URL(path);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setDoInput(true);
				// Connect and read each time out after 30 × 1000 ms = 30 seconds.
				httpURLConnection.setConnectTimeout(30 * 1000);
				httpURLConnection.setReadTimeout(30 * 1000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "UTF-8"); // 设置字符编码语言环境
				httpURLConnection.setRequestProperty("accept", "*/*");// 设置接受的数据类型
				httpURLConnection.setRequestProperty("connection", "Keep-Alive");// 设置客户端与服务器之间连接类型
				httpURLConnection.setRequestProperty("content-type",
						"application/json");
				httpURLConnection.setInstanceFollowRedirects(true);// 指定HTTP响应是否自动处理重定向
				// With chunked streaming the body goes out in chunks of 5 bytes and no
				// Content-Length header is sent.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);// POST请求不能使用缓存
				httpURLConnection.setInstanceFollowRedirects(true); // 设置成员变量值由参数指定的请求是否遵循http的重定向
				OutputStream outputStream = httpURLConnection
						.getOutputStream();
				DataOutputStream outputStreamWriter = new DataOutputStream(
						outputStream);
				// The JSON is sent as UTF-8 bytes; the stream is closed before getResponseCode
				// reads the reply.
				outputStreamWriter.write(json.getBytes("UTF8"));
				outputStreamWriter.flush();
				outputStreamWriter.close();
				int responseCode = httpURLConnection.getResponseCode();
				// A non-200 status leaves result null, and so does any exception, because the
				// catch only prints the stack trace.
				if (responseCode == 200) {
					InputStream inputStream = httpURLConnection.getInputStream();
					byte[] readStream = IOUtil.readStream(inputStream);
					// Decodes the body with the platform default charset.
					this.result = new String(readStream);
					inputStream.close();
				}
				httpURLConnection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// no response body when the request failed
			if (result == null) {
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				// Only a JSON "code" of 200 closes the screen; other codes keep it open silently,
				// and a missing "code" or a body that isn't JSON throws JSONException, which is
				// caught.
				if (obj.getInt("code") == 200) {
					finish();
					if(AnimUtil.version>5){
						overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extras are "province", "city" and "district"; they are joined with no separator,
			// so "A", "B", "C" display as "ABC", and a missing extra shows up as the text null.
			province = intent.getStringExtra("province");
			city = intent.getStringExtra("city");
			county = intent.getStringExtra("district");
			modify_address_tvProvince.setText(province+city+county);
		}

	}

}
