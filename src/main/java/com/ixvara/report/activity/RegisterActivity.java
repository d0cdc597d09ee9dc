/*
 * Registers a new account by phone number: the user first requests an SMS code, then submits
 * phone, password and code, and on success the returned user id and credentials are stored and the
 * main screen opens. onClick sends the timer button to a GET for the code, which also starts a
 * 60-second TimeCount that keeps the button disabled while it runs. It sends the register button
 * to MyAsyncTask, which POSTs a form body on a worker thread and handles the JSON reply on the UI
 * thread. Both paths first require the phone field to pass RegexUtils.isMobiPhoneNum.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.MainActivity;
import com.ixvara.report.R;
import com.ixvara.report.dao.DBDao;
import com.ixvara.report.utils.AnimUtil;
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

public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText et_name, et_password1,et_verificacode;
	private TextView tv_register,tv_timer,left_more_click;
	private ImageView  bar_left_icon;
	private TextView bar_centre_text;
	/**
	 * Concatenating a Class with a string uses Class.toString, so the tag reads "class " followed
	 * by the fully qualified name.
	 */
	public static final String Tag = RegisterActivity.class+"";
	/**
	 * Built once in initData and reused for every code request, so each send restarts the same
	 * countdown.
	 */
	private TimeCount timeCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		/**
		 * TalkingData接口，检测APP中存在Crash,同时把这些crash分析汇总到TalkingData后台。
		 */
		TCAgent.setReportUncaughtExceptions(true);
		/**
		 * 实现Activity的堆栈式管理
		 */
		AppManager appManager = AppManager.getAppManager();
		// Registering here lets the finishAllActivity call after a successful registration close
		// this screen along with the other tracked ones.
		appManager.addActivity(this);

		// initView must run first, because initData attaches listeners to the views it looks up.
		initView();
		initData();
	}

	/**
	 * 数据的初始化
	 */
	private void initData() {
		// 60000 ms total with a tick every 1000 ms, so the button label counts down through the
		// seconds until onFinish re-enables it.
		timeCount = new TimeCount(60000, 1000);
		bar_left_icon.setOnClickListener(this);
		bar_centre_text.setText("注册");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		tv_register.setOnClickListener(this);
		tv_timer.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
	}


	/**
	 * 控件的初始化
	 */
	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		et_name = (EditText) findViewById(R.id.et_name);
		et_password1 = (EditText) findViewById(R.id.et_password1);
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_timer = (TextView) findViewById(R.id.tv_timer);
		et_verificacode = (EditText) findViewById(R.id.et_verificacode);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_register:
			// Checks run in order: empty phone or password, then empty code, then phone format. A
			// request is sent only when all three pass, and each field is trimmed before checking.
			if(et_name.getText().toString().trim().isEmpty() || et_password1.getText().toString().trim().isEmpty()){
				Toast.makeText(RegisterActivity.this, "亲,账号或者密码不能为空", Toast.LENGTH_SHORT).show();
			}else if(et_verificacode.getText().toString().trim().isEmpty()){
				Toast.makeText(RegisterActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				boolean isMobileNum = RegexUtils.isMobiPhoneNum(et_name.getText().toString().trim());
				if(isMobileNum){
					String path = URLUtil.getURL()+"/report_card/v01/users/register";
					MyAsyncTask task = new MyAsyncTask();
					// A fresh task is created per click because an AsyncTask instance can be
					// executed only once; a second execute on the same instance throws
					// IllegalStateException.
					task.execute(path);
				}else{
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.tv_timer:
			// Only the phone field is required here; the password is not needed to request a code.
			if(et_name.getText().toString().trim().isEmpty()){
				Toast.makeText(RegisterActivity.this, "亲,账号或者密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				String path = URLUtil.getURL()+"/report_card/v02/sms/register/";
				boolean isMobileNum = RegexUtils.isMobiPhoneNum(et_name.getText().toString().trim());
				if(isMobileNum){//手机号码合法
					// The countdown starts before the request goes out, so the button stays locked
					// for 60 seconds even if the request then fails.
					timeCount.start();
					AsyncHttpClient client = new AsyncHttpClient();
					// The trimmed phone number becomes the last path segment after
					// "/sms/register/".
					path = path + et_name.getText().toString().trim();
					// The handler is created on the UI thread, so its callbacks run there and can
					// show toasts directly.
					client.get(path, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String restult = new String(responseBody);
							Log.i(Tag, "验证码:"+restult);
							try {
								JSONObject jsonObject = new JSONObject(restult);
								// The "code" in the JSON body is checked, not the HTTP status; any
								// value other than 200 shows the retry-later message, and a parse
								// error is only printed.
								int code = jsonObject.getInt("code");
								if(code==200){
									Toast.makeText(RegisterActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(RegisterActivity.this, "操作频繁,请稍后重试", Toast.LENGTH_SHORT).show();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(RegisterActivity.this, "连接失败", Toast.LENGTH_SHORT).show();

						}
					});
				}else{
					Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				}

			}
			break;
		// Falls through to the next case, so the back icon and left_more_click both close this
		// screen the same way.
		case R.id.bar_left_icon:
			//返回键和标题中的叉叉按钮只弹出出当前activity。
		case R.id.left_more_click:
			finish();
			// The custom exit animation is applied only when AnimUtil.version is above 5.
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 注册接口
	 */
	 class MyAsyncTask extends AsyncTask<String, Void, String>{
		/**
		 * The form values are copied into fields in onPreExecute, which runs on the UI thread,
		 * because doInBackground runs on a worker thread and does not read the views.
		 */
		private HttpURLConnection httpURLConnection;
		private String result;
		private String mobile;
		private String password;
		private String deviceModel;
		private String  verifyCode;
		@Override
		protected void onPreExecute() {
			mobile = et_name.getText().toString().trim();
			password = et_password1.getText().toString().trim();
			verifyCode = et_verificacode.getText().toString().trim();
			// A model string M is sent as "M_record".
			deviceModel = Build.MODEL+"_record";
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
				httpURLConnection.setConnectTimeout(30000);
				httpURLConnection.setReadTimeout(30000);
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection
						.setRequestProperty("content-type",
								"application/x-www-form-urlencoded;charset=utf8");
				httpURLConnection.setInstanceFollowRedirects(true);
				// Chunked streaming with a chunk length of 5 sends the body without a
				// Content-Length header.
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);

				// Builds an x-www-form-urlencoded body. password, deviceModel and verifyCode are
				// URL-encoded as UTF-8, and mobile, already checked by the phone regex, is
				// appended as is.
				String content = "mobile=" + mobile;
				content += "&password=" + URLEncoder.encode(password, "UTF8");
				content += "&deviceModel=" + URLEncoder.encode(deviceModel, "UTF8");
				content += "&verifyCode=" + URLEncoder.encode(verifyCode, "UTF8");
				// 不记录密码和验证码
				Log.i(Tag, "content++++++++mobile=" + mobile + "&deviceModel=" + deviceModel);
				OutputStream outputStream = httpURLConnection.getOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
				dataOutputStream.write(content.getBytes("UTF8"));
				dataOutputStream.flush();
				dataOutputStream.close();
				// getResponseCode sends the request and reads the status. Only a 200 reply has its
				// body read; otherwise result stays null and onPostExecute does nothing.
				if (httpURLConnection.getResponseCode() == 200) {
					InputStream inputStream = httpURLConnection.getInputStream();
					byte[] readStream = IOUtil.readStream(inputStream);
					result = new String(readStream);
					inputStream.close();
					return result;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after a non-200 status or an exception.
			httpURLConnection.disconnect();
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result, from a network error or a non-200 status, ends silently with no
			// toast.
			if(result != null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code==200){
						new DBDao(RegisterActivity.this);
						// "data" is a nested object. getString returns its JSON text, which is
						// parsed again to read userId.
						String data = jsonObject.getString("data");
						JSONObject obj  = new JSONObject(data);
						int userId = obj.getInt("userId");
						// userId, mobile, password and isTry=false are saved to shared preferences
						// before the main screen starts.
						SharePrefUtil.saveInt(RegisterActivity.this, "userId", userId);
						SharePrefUtil.saveString(RegisterActivity.this, "mobile", mobile);
						SharePrefUtil.saveString(RegisterActivity.this, "password", password);
						SharePrefUtil.saveBoolean(RegisterActivity.this, "isTry", false);
						Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
						startActivity(intent);
						if (AnimUtil.version > 5) {
							overridePendingTransition(R.anim.push_left_in,
									R.anim.alphanormal);
						}
						AppManager appManager = AppManager.getAppManager();
						// Closes every activity AppManager tracks, this one included, after
						// MainActivity has been started.
						appManager.finishAllActivity();
					}else{
						// Any JSON code other than 200 is reported as a failed registration.
						Toast.makeText(RegisterActivity.this, "注册失败,可能用户已经存在", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onPostExecute(result);
		}

	}



 /* 定义一个倒计时的内部类 */
	 class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_timer.setText("重新发送");
			tv_timer.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabled on each tick so the code cannot be requested again while the countdown
			// runs.
			tv_timer.setEnabled(false);
			// Integer division drops the remainder: for example, 45300 ms left shows 45.
			tv_timer.setText(millisUntilFinished / 1000 + "秒后可重新获取");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//返回键和标题中的叉叉按钮只弹出出当前activity。
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
		}
		// Returns the superclass result, so the default back handling still runs after the custom
		// finish and animation.
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * TalkingData接口，追踪这个Activity的停留时长。
	 */
	@Override
	protected void onResume() {
		// TCAgent.onResume and onPageStart pair with onPause and onPageEnd below under the same
		// page name, "Register_page".
		super.onResume();
		/**
		 * 统计时长
		 */
		TCAgent.onResume(this);
		/**
		 * 追踪页面进入
		 */
		TCAgent.onPageStart(this, "Register_page");
	}
	/**
	 * TalkingData接口，追踪这个Activity的停留时长。
	 */
	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 统计时长
		 */
		TCAgent.onPause(this);
		/**
		 * 追踪页面退出
		 */
		TCAgent.onPageEnd(this, "Register_page");
	}

}
