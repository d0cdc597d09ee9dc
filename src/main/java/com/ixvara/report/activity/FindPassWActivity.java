/*
 * Lets a user reset a forgotten password by phone number: the timer text asks the server for an
 * SMS code, and the reset text posts the new password with that code. onCreate binds the views and
 * builds a one-minute TimeCount. Tapping forget_tv_timer checks the number, starts the countdown
 * and sends an asynchronous GET. forget_tv_reset checks all three fields and runs MyAsyncTask,
 * which on a JSON code of 200 stores the user locally and in preferences, opens LoginActivity and
 * closes the activities tracked by AppManager.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.Users;
import com.ixvara.report.dao.DBDao;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.RegexUtils;
import com.ixvara.report.utils.SharePrefUtil;
import com.ixvara.report.utils.URLUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tendcloud.tenddata.TCAgent;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 */
public class FindPassWActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Built from the class object's string form, so the tag reads as "class " followed by the full
	 * class name.
	 */
	protected static final String Tag = "" + FindPassWActivity.class;
	ImageView bar_left_icon;
	TextView bar_center_text;
	TextView forget_tv_timer;
	TextView forget_tv_reset;
	EditText forget_et_name;
	EditText forget_et_password1;
	EditText forget_et_verificacode;
	/**
	 * Started by the SMS request; its own callbacks disable and relabel forget_tv_timer until the
	 * minute runs out.
	 */
	private TimeCount timeCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_mima);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager appManager = AppManager.getAppManager();
		// Registering with AppManager lets a successful reset close this screen together with the
		// others through finishAllActivity.
		appManager.addActivity(this);
		initView();
		initData();

	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		forget_tv_timer = (TextView) findViewById(R.id.forget_tv_timer);
		forget_tv_reset = (TextView) findViewById(R.id.forget_tv_reset);
		forget_et_name = (EditText) findViewById(R.id.forget_et_name);
		forget_et_password1 = (EditText) findViewById(R.id.forget_et_password1);
		forget_et_verificacode = (EditText) findViewById(R.id.forget_et_verificacode);

		bar_left_icon.setOnClickListener(this);
		forget_tv_reset.setOnClickListener(this);
		forget_tv_timer.setOnClickListener(this);
	}

	private void initData() {
		// 60000 ms in total with a 1000 ms tick, giving one label update per second for one
		// minute.
		timeCount = new TimeCount(60000, 1000);
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_center_text.setText("找回密码");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon:
			finish();
			break;
		case R.id.forget_tv_timer:
			String mobile = forget_et_name.getText().toString().trim();

			// An empty number stops here with a toast; a non-empty one must also pass
			// RegexUtils.isMobiPhoneNum before anything is sent.
			if (!forget_et_name.getText().toString().trim().isEmpty()) {
				boolean ismobliephone = RegexUtils.isMobiPhoneNum(forget_et_name.getText().toString().trim());
				// The number is appended as typed, as the last path segment of the SMS endpoint.
				String smsPath = URLUtil.getURL() + "/report_card/v02/sms/retrievePassword/" + mobile;
				if (ismobliephone) {
					// 倒计时
					timeCount.start();
					// The countdown starts before the request is sent, so the button stays locked
					// for the full minute even when onFailure runs.
					AsyncHttpClient client = new AsyncHttpClient();
					client.get(smsPath, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							// The body is decoded with the platform default charset, and only the
							// numeric code field decides which toast appears.
							String restult = new String(responseBody);
							Log.i(Tag, "验证码:" + restult);
							try {
								JSONObject json = new JSONObject(restult);
								int code = json.getInt("code");
								if (code == 200) {
									// 验证码已经送往手机
									Toast.makeText(FindPassWActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();

								} else {
									Toast.makeText(FindPassWActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e2) {
								// A body that is not JSON or has no code field only prints a stack
								// trace, with no toast.
								e2.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Toast.makeText(FindPassWActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
						}

					});
				} else {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(this, "亲,账号或者密码不能为空", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.forget_tv_reset:
			// Checks run in order: number and new password, then the code, then the phone format;
			// the POST starts only when all of them pass.
			if (forget_et_name.getText().toString().trim().isEmpty()
					|| forget_et_password1.getText().toString().trim().isEmpty()) {
				Toast.makeText(this, "亲,账号或者密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!forget_et_verificacode.getText().toString().trim().isEmpty()) {
				boolean ismobliephone = RegexUtils.isMobiPhoneNum(forget_et_name.getText().toString().trim());
				if (ismobliephone) {
					String path = URLUtil.getURL() + "/report_card/v02/users/retrievePassword";
					// 重置密码
					// 调用网络线程
					MyAsyncTask task = new MyAsyncTask();
					task.execute(path);
				} else {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Posts mobile, password and verifyCode as a form to the path given to execute, and hands the
	 * raw response body to onPostExecute on the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private HttpURLConnection httpURLConnection;
		private String result;
		private String mobile;
		private String password;
		private String verifyCode;
		private String deviceModel;

		@Override
		protected void onPreExecute() {
			// The fields are read here on the UI thread because doInBackground runs on a worker
			// thread and must not touch the views.
			mobile = forget_et_name.getText().toString().trim();
			password = forget_et_password1.getText().toString().trim();
			verifyCode = forget_et_verificacode.getText().toString().trim();
			deviceModel = Build.MODEL + "_record";

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				String path = params[0];

				URL url = new URL(path);
				URLConnection urlConnection = url.openConnection();
				httpURLConnection = (HttpURLConnection) urlConnection;
				httpURLConnection.setDoInput(true);
				// 网络连接超时时间
				httpURLConnection.setConnectTimeout(30 * 1000);
				// Connect and read each wait up to 30 seconds; a timeout goes to the catch and
				// leaves result null.
				httpURLConnection.setReadTimeout(30 * 1000);

				/** 设置输入输出，Post 不能使用缓存 */
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded;" + "charset=utf8");
				httpURLConnection.setInstanceFollowRedirects(true);
				// Chunked streaming with a 5-byte chunk length sends the body without a
				// Content-Length header.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);

				// The body has the form mobile=<number>&password=<encoded>&verifyCode=<encoded>;
				// password and code are URL-encoded as UTF-8, and mobile is appended as typed.
				StringBuilder paramtBuilder = new StringBuilder();
				// 参数
				paramtBuilder.append("mobile=" + mobile);
				paramtBuilder.append("&password=" + URLEncoder.encode(password, "UTF8"));
				paramtBuilder.append("&verifyCode=" + URLEncoder.encode(verifyCode, "UTF8"));
				String string = paramtBuilder.toString();
				OutputStream outputStream = httpURLConnection.getOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
				dataOutputStream.write(string.getBytes("UTF8"));
				dataOutputStream.flush();
				dataOutputStream.close();

				int code = httpURLConnection.getResponseCode();
				Log.i(Tag, "code*********" + code);
				// Any status other than 200 skips reading the body and falls through to return
				// result, which is still null.
				if (code == 200) {

					InputStream inputStream = httpURLConnection.getInputStream();

					byte[] readStream = IOUtil.readStream(inputStream);

					result = new String(readStream);

					Log.i(Tag, "result:" + result);

					inputStream.close();

					return result;
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpURLConnection.disconnect();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(Tag, "--------result" + result);
			// A null result, from a network error or a non-200 status, gets the same failure toast
			// as a JSON code other than 200.
			if (result != null) {

				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code == 200) {
						// 将数据保存到本地数据库
						DBDao dbDao = new DBDao(FindPassWActivity.this);
						Users user = new Users();
						user.name = mobile;
						user.password = password;
						user.is_default_user = 1;
						// Two DBDao calls run in this order, updateUser and then saveUser, and the
						// new record is flagged as default with is_default_user set to 1.
						dbDao.updateUser();
						dbDao.saveUser(user);
						// These are the preference keys that FirstActivity reads for automatic
						// login.
						SharePrefUtil.saveString(FindPassWActivity.this, "mobile", mobile);
						SharePrefUtil.saveString(FindPassWActivity.this, "password", password);
						Intent intent = new Intent(FindPassWActivity.this, LoginActivity.class);
						startActivity(intent);
						AppManager appManager = AppManager.getAppManager();
						// Runs after startActivity, closing the activities registered with
						// AppManager once LoginActivity has been launched.
						appManager.finishAllActivity();
					} else {
						Toast.makeText(FindPassWActivity.this, "重置失败，请稍后再试！", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Malformed JSON only prints the trace, and no toast appears.
					e.printStackTrace();
				}

			} else {
				Toast.makeText(FindPassWActivity.this, "重置失败，请稍后再试！", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Drives the resend label: each tick disables forget_tv_timer and shows the whole seconds
	 * left, and onFinish enables it again.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			forget_tv_timer.setText("重新发送");

			forget_tv_timer.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			forget_tv_timer.setEnabled(false);
			// Integer division drops the remainder, so 42750 ms left shows as 42.
			forget_tv_timer.setText(millisUntilFinished / 1000 + "秒后可重新获取");
		}
	}
}
