/*
 * Gets a trial account from the server and signs in with it. Tapping the register text POSTs to
 * URLUtil.registerTryUser, and on code 200 the returned uuid and verifyCode fill the two fields,
 * replace the stored trial user in DBDao and go into shared preferences. MyAsyncTask then sends
 * them with a GET to URLUtil.tryUserlogin on a background thread. Its main-thread completion saves
 * the returned userId and an isTry flag, opens MainActivity and closes this screen. The back icon
 * and left text only finish the screen.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvara.report.MainActivity;
import com.ixvara.report.R;
import com.ixvara.report.bean.TryUser;
import com.ixvara.report.dao.DBDao;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.SharePrefUtil;
import com.ixvara.report.utils.ToastUtil;
import com.ixvara.report.utils.URLUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TryUserLogin extends FragmentActivity implements View.OnClickListener{

	private EditText et_name;
	private EditText et_password;
	
	private TextView tv_guide_register;
	
	
	private TextView bar_center_text;
	private ImageView bar_left_icon;
	
	private TextView left_more_click;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs this call before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_try_user);
		AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(this);
		// initView must run first, because initData uses the view fields and they are null until
		// then.
		initView();
		initData();
	}

	private void initView() {
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_password = (EditText) findViewById(R.id.et_password);
		tv_guide_register = (TextView) findViewById(R.id.tv_guide_register);
		
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		
		left_more_click = (TextView) findViewById(R.id.left_more_click);
	}
	
	
	private void initData(){
		
		bar_center_text.setText("试用帐号");
		
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_left_icon.setOnClickListener(this);
		
		left_more_click.setOnClickListener(this);
		
		
		tv_guide_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			case R.id.bar_left_icon:
			case R.id.left_more_click:
				//返回
				finish();
				// The transition is set right after finish so it plays as this screen closes, and
				// only when AnimUtil.version is above 5.
				if(AnimUtil.version > 5){
					this.overridePendingTransition(R.anim.alphanormal, R.anim.push_left_out);
				}
			break;
			case R.id.tv_guide_register:
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpRequest.HttpMethod.POST, URLUtil.registerTryUser, new RequestCallBack<String>() {

					// These stay null when the code is not 200, yet the login task below still
					// starts, and its URL then holds the text "null" for both values.
					private String uuid;
					private String verifyCode;

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						Log.i("TryUserLogin", "response received");
						
						try {
							JSONObject jsonObject = new JSONObject(result);
							int code = jsonObject.getInt("code");
							if(code == 200){
								// getString gives the JSON text of "data", which is then parsed
								// again as an object holding uuid and verifyCode.
								String data = jsonObject.getString("data");
								JSONObject jsonObject2 = new JSONObject(data);
								uuid = jsonObject2.getString("uuid");
								verifyCode = jsonObject2.getString("verifyCode");
								et_name.setText(uuid);
								et_password.setText(verifyCode);
								//保存
								TryUser tryUser = new TryUser();
								tryUser.login_name = uuid;
								tryUser.password = verifyCode;
								tryUser.count = 1;
								tryUser.is_try_user=1;
								// The delete runs before the add, so the new credentials are
								// written after the old entry is cleared.
								DBDao dbDao = new DBDao(TryUserLogin.this);
								//清除
								dbDao.deleteTryUser(1);
								//重新保存
								dbDao.addTryUser(tryUser);
								SharePrefUtil.saveString(TryUserLogin.this, "TryUserName", uuid);
								SharePrefUtil.saveString(TryUserLogin.this, "TryUserPassword", verifyCode);
								
							}
							
							
							Log.i("TryUserLogin",URLUtil.tryUserlogin+ "?" +"uuid=" + uuid);
							
							// The task is built with the callback's current values, so it runs
							// after both registration success and a non-200 code.
							MyAsyncTask myAsyncTask = new MyAsyncTask(uuid,verifyCode);
							myAsyncTask.execute();
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(TryUserLogin.this, "注册失败", Toast.LENGTH_SHORT).show();
						Log.i("TryUserLogin", "失败" +  arg1);
					}
				});
			break;

			

		default:
			break;
		}
	}
	
	//跳转页面
	class MyAsyncTask extends AsyncTask<String,Void,String>{
		
		private String result;
		String uuid;
		String verifyCode;
		public MyAsyncTask(String uuid,String verifyCode) {
			super();
			this.uuid = uuid;
			this.verifyCode = verifyCode;
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// The credentials are joined into the query string as they are, without URL
				// encoding.
				URL url = new URL(URLUtil.tryUserlogin + "?" +"uuid=" + uuid + "&" + "verifyCode=" + verifyCode);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				//设置请求方式
				conn.setRequestMethod("GET");
				//设置超时时间
				conn.setConnectTimeout(200000);
				conn.setReadTimeout(50000);
				//连接
				conn.connect();
		        // Any status other than 200 leaves result null. Any exception is caught and
		        // dropped, which also leaves result null.
		        int statusCode = conn.getResponseCode();
		         if(statusCode==200){
		             InputStream is = conn.getInputStream();
		             byte[] bs = IOUtil.readStream(is);
		             result = new String(bs);
		         }else{
		        	 ToastUtil.showToast(TryUserLogin.this, "亲，您的网络异常，请检查网络", Toast.LENGTH_SHORT);
		         }
			} catch (Exception e) {
			}
			// A null return means no usable response and makes onPostExecute stop early.
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// no response (request failed)
			if (result == null) {
				return;
			}
			//解析json
			try {
				// The response must hold a "data" object with an integer "userId". Otherwise the
				// JSONException is printed and the screen stays open.
				JSONObject jsonObject = new JSONObject(result);
				String data = jsonObject.getString("data");
				JSONObject jsonObject2 = new JSONObject(data);
				int userId = jsonObject2.getInt("userId");
				//保存userId
				SharePrefUtil.saveInt(TryUserLogin.this, "userId", userId);
				// Alongside userId, this flag records that the session uses a trial account.
				SharePrefUtil.saveBoolean(TryUserLogin.this, "isTry", true);
				
				//跳转
				Intent intent = new Intent(TryUserLogin.this,MainActivity.class);
				startActivity(intent);
				// Finishing after startActivity removes this screen from the back stack, so Back
				// in MainActivity does not return here.
				finish();
				if(AnimUtil.version > 5){
					TryUserLogin.this.overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		
	}
	
	
	
}
