/*
 * Runs the login screen: it fills the phone and password fields from shared preferences, then
 * sends one of four clicks to a normal login, a trial login, registration or password recovery. A
 * normal login runs MyAsyncTask, which POSTs the form-encoded phone, password and device model to
 * the path built in initData. On a JSON code of 200 it stores the credentials, flags and user id,
 * saves the user as the default local account and opens WanningActivity. Trial login goes through
 * TryUserLoginTask or tryGuideLogin, and both also store the returned user id before moving on.
 * The loading dialog built in initView is shared by the normal and guided paths.
 */
package com.ixvara.report.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.R;
import com.ixvara.report.bean.TryUser;
import com.ixvara.report.bean.Users;
import com.ixvara.report.dao.DBDao;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.IOUtil;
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
 * 登录界面
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
	

	private EditText et_admin;
	private EditText et_password;
	private Button bt_login;
	private TextView tv_register;
	private TextView tv_forget_password;
	private TextView tv_tryUser_register;
	/**
	 * Set only in tryGuideLogin, from whether both trial values are non-empty.
	 */
	private boolean hasTryAccount;
	/**
	 * Login endpoint built in initData and passed to MyAsyncTask on each login click.
	 */
	private String path;
	private Dialog dialog;
	/**
	 * Hold the values read from preferences in initData; onClick declares locals with the same
	 * names, so these fields are not updated by typing.
	 */
	private String mobile;
	private String password;
	private Intent intent;
	private String tryUserName;
	private String tryUserPassword;
	/**
	 * Written by MyAsyncTask after a successful login, from the "userId" in the response data.
	 */
	private int userId;
	protected static final String Tag = "" + LoginActivity.class;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		TCAgent.setReportUncaughtExceptions(true);
		//将activity添加到堆栈中
		AppManager app = AppManager.getAppManager();
		app.addActivity(this);
		
		// initView must run first: initData reads the two EditTexts and attaches listeners to
		// views that initView looks up.
		initView();
		
		initData();		
	}
	
	private void initView() {
		// One dialog per activity, shown when a login request starts and dismissed again on the
		// failure and success paths that call dismiss.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.progress_loading);
		
		et_admin=(EditText) this.findViewById(R.id.et_admin);
		et_password=(EditText) this.findViewById(R.id.et_password);
		bt_login=(Button) this.findViewById(R.id.bt_login);
		tv_register=(TextView) this.findViewById(R.id.tv_register);
		tv_tryUser_register=(TextView) this.findViewById(R.id.tv_tryUser_register);
		tv_forget_password=(TextView) this.findViewById(R.id.tv_forget_password);

		// The fallback passed to getString is the field's current text, so a key that was never
		// saved leaves the layout's initial text in place.
		String admin = SharePrefUtil.getString(LoginActivity.this, "mobile", et_admin.getText().toString().trim());
		String password = SharePrefUtil.getString(LoginActivity.this, "password", et_password.getText().toString().trim());
		et_admin.setText(admin);
		et_password.setText(password);
	}
	
	private void initData() {
		// Both default to empty strings, which the trial button treats as having no trial account.
		tryUserName = SharePrefUtil.getString(LoginActivity.this, "TryUserName", "");
		tryUserPassword = SharePrefUtil.getString(LoginActivity.this, "TryUserPassword", "");
		
		// Reads the same keys a second time; the fallback is now the text initView just set, so
		// the result matches what initView showed.
		mobile = SharePrefUtil.getString(LoginActivity.this, "mobile", et_admin.getText().toString().trim());
		password = SharePrefUtil.getString(LoginActivity.this, "password", et_password.getText().toString().trim());
		
		//将获取到的值，设置回edittext中去
		et_admin.setText(mobile);
		et_password.setText(password);
		
		//设置登录路劲
		path = URLUtil.getURL() + "/report_card/v01/users/login";
		
		bt_login.setOnClickListener(this);
		
		//注册按钮
		tv_register.setOnClickListener(this);
		
		//点击设置试用账号登录
		tv_tryUser_register.setOnClickListener(this);
		
		//忘记密码
		tv_forget_password.setOnClickListener(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login://登录
			String mobile = et_admin.getText().toString().trim();
			String password = et_password.getText().toString().trim();
			
			// Both values are trimmed first, so input of only spaces counts as empty and produces
			// the toast instead of a request.
			if (!mobile.isEmpty() && !password.isEmpty()) {

				dialog.show();
				//初始化异步对象
				MyAsyncTask async = new MyAsyncTask();
				// A fresh task is created per click because an AsyncTask instance can be executed
				// only once; a second execute throws IllegalStateException.
				async.execute(path);
			}else {
				Toast.makeText(LoginActivity.this, "用户名和密码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
			
		case R.id.tv_register://注册
			Intent intent2 = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent2);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
			
		case R.id.tv_tryUser_register://使用试用账号登录
			if (!TextUtils.isEmpty(tryUserName) && !TextUtils.isEmpty(tryUserPassword)) {
				// Sends the stored trial name and code as the uuid and verifyCode query parameters
				// of a GET handled by TryUserLoginTask; no dialog is shown on this path.
				new TryUserLoginTask().execute(URLUtil.tryUserlogin+"?uuid="+tryUserName+"&verifyCode="+tryUserPassword);
			} else {
				// With either value missing, a dialog explains this, and its confirm button opens
				// TryUserLogin while this screen stays open.
				AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
				builder.setMessage("没有试用帐号或试用帐号被清空").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(LoginActivity.this, TryUserLogin.class));
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
			break;
			
		case R.id.tv_forget_password://忘记密码
			Intent intent3 = new Intent(LoginActivity.this, FindPassWActivity.class);
			startActivity(intent3);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		default:
			break;
		}
	}

	//给返回键设置监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes with the reverse transition, then still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	//试用账号登录
	public void tryGuideLogin(final TryUser tryUser,final DBDao dao){
		// Copies the trial name and password into the visible fields before the check, so they
		// show even when the request is skipped.
		final String login_name = tryUser.login_name;
		final String trypassword = tryUser.password;
		et_admin.setText(login_name);
		et_password.setText(trypassword);
		hasTryAccount = !TextUtils.isEmpty(login_name) && !TextUtils.isEmpty(trypassword);
		
		if (hasTryAccount) {
			dialog.show();
			Log.i("LoginActivity", URLUtil.tryUserlogin+"?uuid="+login_name);
			AsyncHttpClient client = new AsyncHttpClient();
			// AsyncHttpClient delivers these callbacks asynchronously; the name and code are
			// appended unencoded, in the same way the trial button does.
			client.get(URLUtil.tryUserlogin+"?uuid="+login_name+"&verifyCode="+trypassword, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,	byte[] responseBody, Throwable error) {
					// The body can be null on failure, hence the guard before building a String.
					Log.i("LoginActivity", statusCode+"***"+(responseBody == null ? null : new String(responseBody))+"***"+error.getMessage());
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
					String result = new String(responseBody);
					Log.i("LoginActivity", result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Expects a body such as {"code":200,"data":{"userId":42}}; getString on
						// the nested object returns its JSON text, which is parsed again to read
						// 42.
						if (jsonObject.getInt("code") == 200) {
							//更改试用帐号的引导状态
							dao.updateTryUser(tryUser);
							
							String data = jsonObject.getString("data");
							Log.i("LoginActivity", "data"+data);
							JSONObject object = new JSONObject(data);
							int userId = object.getInt("userId");
							
							SharePrefUtil.saveInt(LoginActivity.this, "userId", userId);
							dialog.dismiss();
							
							Intent intent = new Intent(LoginActivity.this, WanningActivity.class);
							startActivity(intent);
							finish();
							if (AnimUtil.version > 5) {
								overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.i("LoginActivity", result+"123;zoxkjcvowqier");
					}
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause calls below so each visible period of "Login_Page" is opened and
		// closed.
		TCAgent.onResume(this); // 统计时长
		TCAgent.onPageStart(LoginActivity.this, "Login_Page");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this); // 统计时长，放到onPause()或者onStop()中都可以。
		TCAgent.onPageEnd(LoginActivity.this, "Login_Page");
	}
	
	//开启一个异步任务
	class MyAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Held as a field only for use inside doInBackground.
		 */
		private HttpURLConnection httpURLConnection;
		private String deviceModel;
		private String userName;
		private String userPassword;
		
		//接下来获取设备名称
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the EditText values are captured here rather
			// than in doInBackground; a model of "Pixel 5" becomes "Pixel 5_record".
			deviceModel = android.os.Build.MODEL+"_record";
			userName = et_admin.getText().toString().trim();
			userPassword = et_password.getText().toString().trim();
			
			super.onPreExecute();
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Returns the body only for HTTP 200; any other status or any exception yields null,
			// which onPostExecute treats as a failed login.
			try {
				//这个参数为传入的路径
				String path = params[0];
				//创建一个url
				URL url = new URL(path);
				
				//获取HttpURLConnection对象
				URLConnection openConnection = url.openConnection();
				
				httpURLConnection = (HttpURLConnection) openConnection;
				
				httpURLConnection.setDoInput(true);
				
				//设置超时时间
				httpURLConnection.setConnectTimeout(8000);
				httpURLConnection.setReadTimeout(8000);
				
				//设置请求方式
				httpURLConnection.setRequestMethod("POST");
				
				// Required before getOutputStream so the form body can be written.
				httpURLConnection.setDoOutput(true);
				
				httpURLConnection.setRequestProperty("Accept-Charset", "utf-8");
				//设置传输格式为表单格式
				httpURLConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=utf8");
				
				httpURLConnection.setInstanceFollowRedirects(true);
				// Streams the body in chunked transfer encoding with 5-byte chunks instead of
				// buffering it to compute a length.
				httpURLConnection.setChunkedStreamingMode(5);
				
				httpURLConnection.setUseCaches(false);
				
				httpURLConnection.setInstanceFollowRedirects(true);
				
				//设置输出流将用户名和密码提交
				String str = "mobile="+URLEncoder.encode(userName, "UTF8");
				// URLEncoder uses form encoding, so a password "a&b c" is sent as "a%26b+c" and
				// cannot break the field separators.
				str += "&password="+URLEncoder.encode(userPassword, "UTF8");
				
				//设备名称
				str += "&deviceModel="+URLEncoder.encode(deviceModel, "UTF8");
				
				OutputStream outputStream = httpURLConnection.getOutputStream();
				DataOutputStream dos = new DataOutputStream(outputStream);
				// Writes UTF-8 bytes to match the charset declared in the content-type header.
				dos.write(str.getBytes("UTF8"));
				dos.flush();
				dos.close();
				// getResponseCode completes the request; the body is read only when the status is
				// 200.
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpURLConnection.getInputStream();
					
					//转换为字符串
					byte[] readStream = IOUtil.readStream(inputStream);
					return new String(readStream);
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null result means a network error or a non-200 status, so the dialog is dismissed
			// and a failure toast shown.
			if (result != null) {
				Log.i("LoginActivity", result);
				try {
					//解析返回的json数据
					JSONObject jsonObject = new JSONObject(result);
					// Only code 200 counts as success; any other code, even with HTTP 200, takes
					// the else branch.
					if (jsonObject.getInt("code") == 200) {
						//代表不是第一次登陆
						SharePrefUtil.saveBoolean(LoginActivity.this, "isFirstLogin", false);
						//如果登录成功了，就讲用户名和密码报错下来
						SharePrefUtil.saveString(LoginActivity.this, "mobile", userName);
						SharePrefUtil.saveString(LoginActivity.this, "password", userPassword);
						//不是试用账号
						SharePrefUtil.saveBoolean(LoginActivity.this, "isTry", false);

						
						//初始化userbean
						DBDao dao = new DBDao(LoginActivity.this);
						// The new record is marked default only after updateUser runs, so it ends
						// up as the single default account.
						Users userbean = new Users();
						userbean.name = userName;
						userbean.password = userPassword;
						userbean.is_default_user = 1;
						//将其他账号改为不是默认账号
						dao.updateUser();
						//这时候才是判断默认账号的时候
						dao.saveUser(userbean );
						
						// "data" is read as text and parsed again, as in tryGuideLogin.
						String data = jsonObject.getString("data");
						JSONObject jsonObject2 = new JSONObject(data);
						//将获取到的用户id用intent传到下一个界面
						userId = jsonObject2.getInt("userId");
						Intent intent = new Intent(LoginActivity.this, WanningActivity.class);
						// The user id is passed both as an intent extra and in preferences, so
						// later screens can read it from either.
						intent.putExtra("userId", userId);
						SharePrefUtil.saveInt(LoginActivity.this, "userId", userId);
						startActivity(intent);
						// Finishing here removes the login screen, so back from WanningActivity
						// does not return to it.
						finish();
						if (AnimUtil.version > 5) {
							overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
						}
					}else {
						Log.i("LoginActivity", result);
						// Logs the mobile field loaded from preferences, not the userName just
						// submitted.
						Log.i("LoginActivity", mobile);
						Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}else {
				dialog.dismiss();
				Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Fetches the trial login URL with a plain GET and 3-second connect and read timeouts,
	 * returning the body only on status 200. On a JSON code of 200 it sets "isTry" to true, saves
	 * the user id and opens WanningActivity. Other outcomes change nothing on screen, and parse
	 * errors are caught silently.
	 */
	private class TryUserLoginTask extends AsyncTask<String, Integer, String>{
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection openConnection = (HttpURLConnection) url.openConnection();
				openConnection.setConnectTimeout(3000);
				openConnection.setReadTimeout(3000);
				// HttpURLConnection defaults to GET, and getResponseCode opens the connection and
				// sends the request.
				int responseCode = openConnection.getResponseCode();
				if (responseCode == 200) {
					InputStream inputStream = openConnection.getInputStream();
					return new String(IOUtil.readStream(inputStream));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 200) {
						Log.i("TryUserId------", result);
						
						String data = jsonObject.getString("data");
						
						JSONObject object = new JSONObject(data);
						int userid = object.getInt("userId");
						
						//是试用账号
						SharePrefUtil.saveBoolean(LoginActivity.this, "isTry", true);

						//跳转到预警界面
						Intent intent = new Intent(LoginActivity.this, WanningActivity.class);
						intent.putExtra("userId", userid);
						SharePrefUtil.saveInt(LoginActivity.this, "userId", userid);
						startActivity(intent);
						finish();
						if (AnimUtil.version > 5) {
							overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
						}
					}
					
				} catch (Exception e) {
				}
			}
			super.onPostExecute(result);
		}
		
	}
}
