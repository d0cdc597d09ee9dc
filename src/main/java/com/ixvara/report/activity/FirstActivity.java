/*
 * Splash screen that shows three rotating images and, after 1.5 seconds, sends the user onward.
 * The delayed runnable reads preferences. On a first launch it opens GuideActivity. In a trial
 * session TryLoginAsyncTask logs in again with the stored trial values. Otherwise MyAsyncTask
 * posts the saved mobile and password to the login endpoint. A successful login saves userId and
 * the isTry flag and opens WanningActivity, and a failure goes through toLogin to LoginActivity.
 * TCAgent is set up in onCreate and told about page start and end in onResume and onPause.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.SharePrefUtil;
import com.ixvara.report.utils.URLUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends FragmentActivity {

	private InputStream open;
	/**
	 * Created while the activity is built on the main thread, so the runnable and the tasks it
	 * starts are launched on the UI thread.
	 */
	final Handler handler = new Handler();
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// isFirstLogin defaults to true, so a missing key counts as a first launch; nothing in
			// this class sets it.
			boolean isFirstLogin = SharePrefUtil.getBoolean(FirstActivity.this, "isFirstLogin", true);
			if (isFirstLogin) {
				Intent intent = new Intent(FirstActivity.this, GuideActivity.class);
				startActivity(intent);

				finish();
			} else {
				// isTry defaults to false; TryLoginAsyncTask sets it to true and MyAsyncTask sets
				// it to false after a successful login.
				boolean isTry = SharePrefUtil.getBoolean(FirstActivity.this, "isTry", false);
				if (isTry) {
					String uuid = SharePrefUtil.getString(FirstActivity.this, "TryUserName", "");
					String pasword = SharePrefUtil.getString(FirstActivity.this, "TryUserPassword", "");
					// The stored trial password is passed second, and TryLoginAsyncTask sends it
					// as verifyCode.
					new TryLoginAsyncTask().execute(uuid, pasword);
				} else {
					new MyAsyncTask().execute(URLUtil.getURL() + "/report_card/v01/users/login");
				}

			}

			handler.postDelayed(this, 1500);
			// 将Runnable对象从消息队列当中移除
			handler.removeCallbacks(FirstActivity.this.runnable);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_first);
		
		TCAgent.init(this);
		TCAgent.setReportUncaughtExceptions(true);

		// The routing logic runs for the first time after 1500 ms, while the animations below
		// play.
		handler.postDelayed(runnable, 1500);

		ImageView iv_1 = (ImageView) findViewById(R.id.iv_1);
		ImageView iv_2 = (ImageView) findViewById(R.id.iv_2);
		ImageView iv_3 = (ImageView) findViewById(R.id.iv_3);

		// Alpha values of 0.3, 0.6 and 0.9 layer the three images from faint to nearly opaque.
		iv_1.setAlpha(0.3f);
		iv_2.setAlpha(0.6f);
		iv_3.setAlpha(0.9f);
		
		TextView tv_appname = (TextView) findViewById(R.id.tv_appname);
		Typeface customFont=Typeface.createFromAsset(getAssets(), "fonts/DroidSerif-Italic.ttf");
		tv_appname.setTypeface(customFont); 

		// 动画
		RotateAnimation rotateAnimation1 = new RotateAnimation(0, 45f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// Each image turns about its own centre by a different angle (45, 30 and 15 degrees) over
		// 800 ms.
		rotateAnimation1.setDuration(800);

		RotateAnimation rotateAnimation2 = new RotateAnimation(0, 30f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation2.setDuration(800);

		RotateAnimation rotateAnimation3 = new RotateAnimation(0, 15f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation3.setDuration(800);

		// setFillAfter keeps each image at its final angle after the animation ends, so it does
		// not snap back.
		rotateAnimation1.setFillAfter(true);
		rotateAnimation2.setFillAfter(true);
		rotateAnimation3.setFillAfter(true);

		iv_1.clearAnimation();
		iv_2.clearAnimation();
		iv_3.clearAnimation();

		// setAnimation only attaches each animation, which then runs when the view is next drawn.
		iv_1.setAnimation(rotateAnimation1);
		iv_2.setAnimation(rotateAnimation2);
		iv_3.setAnimation(rotateAnimation3);

	}

	/**
	 * Logs in automatically with the credentials that FindPassWActivity and this class save under
	 * mobile and password.
	 */
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		private HttpURLConnection httpURLConnection;
		private String userName;
		private String userPassword;
		private String deviceModel;

		@Override
		protected void onPreExecute() {
			// Preferences are read before the worker starts; missing keys become empty strings,
			// and those are still posted.
			deviceModel = Build.MODEL + "_record";
			userName = SharePrefUtil.getString(FirstActivity.this, "mobile", "");
			userPassword = SharePrefUtil.getString(FirstActivity.this, "password", "");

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
				httpURLConnection.setConnectTimeout(8 * 1000);
				// 8-second connect and read limits; a timeout lands in the catch and returns null,
				// which onPostExecute treats as a failed login.
				httpURLConnection.setReadTimeout(8 * 1000);

				/** 设置输入输出，Post 不能使用缓存 */
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded;" + "charset=utf8");
				httpURLConnection.setInstanceFollowRedirects(true);
				httpURLConnection.setChunkedStreamingMode(5);
				httpURLConnection.setUseCaches(false);
				httpURLConnection.setInstanceFollowRedirects(true);

				StringBuilder paramtBuilder = new StringBuilder();
				// 参数
				paramtBuilder.append("mobile=" + URLEncoder.encode(userName, "UTF8"));
				// All three fields, including Build.MODEL with "_record" appended, are URL-encoded
				// as UTF-8.
				paramtBuilder.append("&password=" + URLEncoder.encode(userPassword, "UTF8"));
				paramtBuilder.append("&deviceModel=" + URLEncoder.encode(deviceModel, "UTF8"));// 设备型号
				String string = paramtBuilder.toString();
				OutputStream outputStream = httpURLConnection.getOutputStream();
				DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
				dataOutputStream.write(string.getBytes("UTF8"));
				dataOutputStream.flush();
				dataOutputStream.close();

				int code = httpURLConnection.getResponseCode();

				// Only HTTP 200 returns a body; any other status returns null.
				if (code == 200) {

					InputStream inputStream = httpURLConnection.getInputStream();

					byte[] readStream = IOUtil.readStream(inputStream);
					String loginJsonStr = new String(readStream);

					return loginJsonStr;

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Log.i("FirstActivity", result);
				// json解析
				try {
					// A JSON code of 200 means success; data holds a nested JSON string whose
					// userId is saved and passed on to WanningActivity.
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					if (code == 200) {
						// 记录用户名和密码
						SharePrefUtil.saveString(FirstActivity.this, "mobile", userName);
						SharePrefUtil.saveString(FirstActivity.this, "password", userPassword);

						String data = json.getString("data");
						JSONObject json2 = new JSONObject(data);
						int userId = json2.getInt("userId");
						SharePrefUtil.saveInt(FirstActivity.this, "userId", userId);
						SharePrefUtil.saveBoolean(FirstActivity.this, "isTry", false);

						// 跳转到警戒界面
						Intent intent = new Intent(FirstActivity.this, WanningActivity.class);
						// 将userId传到警戒界面
						intent.putExtra("userId", userId);
						startActivity(intent);
						FirstActivity.this.finish();

						// The slide-in transition is applied only when AnimUtil.version is above
						// 5.
						if (AnimUtil.version > 5) {
							FirstActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
						}
					} else {
						// 登录失败
						Log.i("FirstActivity", result);
						Toast.makeText(FirstActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						toLogin();
					}
				} catch (JSONException e) {
					// On malformed JSON only the trace is printed, and neither WanningActivity nor
					// LoginActivity is started.
					e.printStackTrace();
				}

			} else {
				Toast.makeText(FirstActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				toLogin();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Logs in a trial user with a GET whose query carries params[0] as uuid and params[1] as
	 * verifyCode, appended without encoding.
	 */
	class TryLoginAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(URLUtil.tryUserlogin + "?uuid=" + params[0] + "&verifyCode=" + params[1]);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				// 3-second limits, shorter than the 8 seconds the main login allows.
				connection.setConnectTimeout(3 * 1000);
				connection.setReadTimeout(3 * 1000);
				connection.setRequestMethod("GET");

				int code = connection.getResponseCode();
				if (code == 200) {
					InputStream inputStream = connection.getInputStream();
					byte[] readStream = IOUtil.readStream(inputStream);
					String resultsString = new String(readStream);

					return resultsString;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 请求失败时没有结果可解析
			if (result == null) {
				toLogin();
				return;
			}
			try {
				// Unlike MyAsyncTask, no code field is checked: any body that has data.userId
				// counts as success.
				JSONObject json = new JSONObject(result);
				String data = json.getString("data");
				JSONObject json2 = new JSONObject(data);
				int userId = json2.getInt("userId");

				SharePrefUtil.saveInt(FirstActivity.this, "userId", userId);
				SharePrefUtil.saveBoolean(FirstActivity.this, "isTry", true);

				// 跳转到警戒界面
				Intent intent = new Intent(FirstActivity.this, WanningActivity.class);
				// No userId extra is added here; the value is only saved to preferences.
				startActivity(intent);
				FirstActivity.this.finish();
				if (AnimUtil.version > 5) {
					FirstActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	// 自动登录失败时转到登录界面
	private void toLogin() {
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing the splash screen means the back button from LoginActivity cannot return to
		// it.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired: onResume starts StartAnimation_Page and onPause ends it.
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "StartAnimation_Page");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		 TCAgent.onPause(this);
		 TCAgent.onPageEnd(this, "StartAnimation_Page");
	}
}
