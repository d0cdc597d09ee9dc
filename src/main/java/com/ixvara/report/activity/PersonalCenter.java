/*
 * Personal-center screen that shows the logged-in user's name and avatar from the shared
 * JsonUtil.appBean and sends each tapped row to another screen or to a WeChat share. Every resume
 * binds the views again and, once a user is loaded, starts MyOrderTask. That task fetches the
 * user-center JSON off the main thread and writes the points, cart and order counts into three
 * counters, keeping the points total in scoreOfUserNum for the points screen. Edits made in
 * Person_Setting come back through onActivityResult with request and result code 1, which
 * refreshes the name and shows the new avatar decoded at reduced size by scaleLoad.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.bean.AppBean;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.IOUtil;
import com.ixvara.report.utils.ImageLoaderUtil;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.ShareWXUtil;
import com.ixvara.report.utils.URLUtil;
import com.ixvara.report.view.BitmapMaoBoli;
import com.ixvara.report.view.RoundImageView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tendcloud.tenddata.TCAgent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
@SuppressWarnings("deprecation")
public class PersonalCenter extends Activity implements OnClickListener {

	/**
	 * Class.toString gives "class com.ixvara.report.activity.PersonalCenter" as the log tag.
	 */
	private static final String Tag = "" + PersonalCenter.class;

	// 标题
	private ImageView bar_left_icon,bar_right_icon;
	/**
	 * left_more_click runs the same back action as bar_left_icon; right_more_click is looked up
	 * but gets no click listener.
	 */
	private TextView bar_centre_text, left_more_click,right_more_click;
	/**
	 * Shared by most onClick cases; the edit-profile and order cases declare a local of the same
	 * name inside braces, which hides this field.
	 */
	private Intent intent;
	// 系统设置
	private RelativeLayout rl_system_setting;
	// 意见返回
	private RelativeLayout rl_opinion;
	// 关于我们
	private RelativeLayout rl_about;
	// 我的积分
	private LinearLayout ll_mine_integral;
	// 我的购物车
	private LinearLayout ll_shopping_car;
	// 我的订单
	private LinearLayout ll_mine_order;
	// 我的积分数量
	private TextView ll_mine_integral_count;
	// 购物车数量
	private TextView ll_shopping_car_count;
	// 订单数量
	private TextView ll_mine_order_count;
	// 推荐
	private RelativeLayout ll_tuijian;
	/**
	 * Copied from JsonUtil.appBean on each initData; the points click and onActivityResult read
	 * appBean.data.user directly, so they rely on a user being loaded.
	 */
	private AppBean appBean;
	private ImageView imageview_bg;
	private TextView tv_loginName;
	private TextView tv_editmessage;
	private RoundImageView head_icon;
	// 积分数量
	private int scoreOfUserNum;

	private static final String APP_ID = "YOUR_WX_APP_ID";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	String path = URLUtil.getURL() + "/report_card/v02/products/list/";

	int version = Integer.valueOf(android.os.Build.VERSION.SDK).intValue();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature above has to run before this, since window features can no longer
		// be requested once content is set.
		setContentView(R.layout.activity_personal_center);

		// 统计 代码
		TCAgent.setReportUncaughtExceptions(true);
		// 向Activity栈添加Activity
		AppManager appManager = AppManager.getAppManager();
		// Registers this screen with the app-wide AppManager holder.
		appManager.addActivity(this);

		// Registers with WeChat here so a later tap on the recommend row can share.
		ShareWXUtil.regToWx(PersonalCenter.this);// 初始化微信分享

		// initView must come first, because initData sets text and listeners on the views it looks
		// up.
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计代码
		TCAgent.onResume(this);

		TCAgent.onPageStart(PersonalCenter.this, "PersonalCenter_Page"); // 统计页面

		// Views and listeners are bound again and the counters refetched on every resume, so
		// totals changed on other screens show on return (once the user is loaded). On first start
		// this runs right after onCreate has done the same.
		initView();
		initData();
		// Same object initData just read from JsonUtil.appBean, so this guard covers the userId
		// lookup in MyOrderTask.onPreExecute.
		if (appBean != null && appBean.data != null) {
			MyOrderTask task = new MyOrderTask();
			task.execute();
		}
	}

	/**
	 * Only looks views up; the name label is the view with id tv_usernumber.
	 */
	private void initView() {
		/** 标题栏部分 */
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_centre_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_right_icon = (ImageView) findViewById(R.id.bar_right_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		right_more_click = (TextView) findViewById(R.id.right_more_click);

		rl_system_setting = (RelativeLayout) findViewById(R.id.rl_system_setting);
		rl_opinion = (RelativeLayout) findViewById(R.id.rl_opinion);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		ll_mine_integral = (LinearLayout) findViewById(R.id.ll_mine_integral);
		ll_shopping_car = (LinearLayout) findViewById(R.id.ll_shopping_car);
		ll_mine_order = (LinearLayout) findViewById(R.id.ll_mine_order);

		ll_mine_integral_count = (TextView) findViewById(R.id.ll_mine_integral_count);
		ll_shopping_car_count = (TextView) findViewById(R.id.ll_shopping_car_count);
		ll_mine_order_count = (TextView) findViewById(R.id.ll_mine_order_count);
		ll_tuijian = (RelativeLayout) findViewById(R.id.ll_tuijian);
		imageview_bg = (ImageView) findViewById(R.id.imageview_bg);
		tv_loginName = (TextView) findViewById(R.id.tv_usernumber);
		head_icon = (RoundImageView) findViewById(R.id.head_icon);
		tv_editmessage = (TextView) findViewById(R.id.tv_editmessage);

	}

	/**
	 * Fills the header and user info, then attaches this activity as listener to every clickable
	 * row.
	 */
	private void initData() {
		appBean = JsonUtil.appBean;
		if (appBean != null) {
			if (appBean.data != null) {

				// The avatar URL is handed to the image loader, which fills head_icon itself.
				ImageLoaderUtil.getImageLoader(PersonalCenter.this).displayImage(appBean.data.user.photo, head_icon);

				// A null name leaves the label's layout text in place.
				if (appBean.data.user.loginName != null) {

					String loginName = appBean.data.user.loginName;
					tv_loginName.setText(loginName);
				}
			}
		}
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_centre_text.setText("个人中心");
		bar_right_icon.setVisibility(View.GONE);

		Bitmap source = BitmapFactory.decodeResource(getResources(),
				R.drawable.bg);
		BitmapMaoBoli.fastblur(source, 0.4f, 10);

		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);

		rl_system_setting.setOnClickListener(this);
		rl_opinion.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		head_icon.setOnClickListener(this);
		ll_mine_integral.setOnClickListener(this);
		ll_shopping_car.setOnClickListener(this);
		ll_mine_order.setOnClickListener(this);
		ll_tuijian.setOnClickListener(this);
		tv_editmessage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both this and the edit-profile case open Person_Setting with request code 1, which
		// onActivityResult matches.
		case R.id.head_icon:// 头像
			intent = new Intent(PersonalCenter.this,Person_Setting.class);
			startActivityForResult(intent, 1);
			// The slide-in animation is applied only when AnimUtil.version is above 5, as in every
			// other case.
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		case R.id.tv_editmessage: {// 编辑资料

			Intent intent = new Intent(PersonalCenter.this,Person_Setting.class);
			startActivityForResult(intent, 1);
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		}
		case R.id.ll_shopping_car:// 购物车
			intent = new Intent(PersonalCenter.this, ShoppingcarActivity.class);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		case R.id.ll_mine_order: {// 我的订单
			Intent intent = new Intent(PersonalCenter.this, MineOrderActivity.class);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		}
		case R.id.ll_mine_integral:// 我的积分
			intent = new Intent(PersonalCenter.this,
					MineIntegralActivity.class); // 我的积分界面
			// Points go as a string; scoreOfUserNum stays 0 until MyOrderTask has finished, so an
			// early tap passes "0".
			intent.putExtra("photo", appBean.data.user.photo);
			intent.putExtra("integralcount", "" + scoreOfUserNum);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		case R.id.ll_tuijian: // 推荐
			// The title is set on a static field before sharing, so it also holds for later shares
			// that read it.
			ShareWXUtil.SHARE_TITLE = "成长·成绩单";
			ShareWXUtil.shareToWXFriend(false, PersonalCenter.this);
			break;
		case R.id.rl_system_setting:// 系统设置
			intent = new Intent(PersonalCenter.this, SystemSetting.class);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		case R.id.rl_opinion:// 客户反馈
			intent = new Intent(PersonalCenter.this, IdeaReturn.class);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		case R.id.rl_about:// 关于我们
			intent = new Intent(PersonalCenter.this, About_UsActivity.class);
			startActivity(intent);
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.push_left_in, R.anim.alphanormal);
			}
			break;
		// The back arrow and its text both finish the screen with the reverse animation.
		case R.id.bar_left_icon:// 左上角返回
		case R.id.left_more_click:
			PersonalCenter.this.finish();
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		default:
			break;
		}
	}

	// 按下返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the exit animation, and the event still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PersonalCenter.this.finish();
			if (AnimUtil.version > 5) {
				PersonalCenter.this.overridePendingTransition(
						R.anim.alphanormal, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 接收修改后的昵称、头像，并显示出来
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from Person_Setting with result code 1 refreshes the views; data must then
		// carry an "imagePath" extra.
		if (requestCode == 1) {
			if (resultCode == 1) {
				/** 显示用户名 */
				tv_loginName.setText(appBean.data.user.loginName);
				/** 显示用户头像 */
				String imagePath = data.getStringExtra("imagePath");
				// Decoded locally rather than by URL, so the new picture shows at once.
				Bitmap bitmap = scaleLoad(imagePath);
				head_icon.setImageBitmap(bitmap);

			}
		}
	}

	/**
	 * Two-pass decode: bounds first, then the pixels at a sample size that fits the screen.
	 * Example: a 2160x3840 image on a 1080x1920 display gives 2 and 2, so it decodes at 1080x1920.
	 * An image smaller than the screen gives 0, which the decoder treats as 1 (full size).
	 */
	public Bitmap scaleLoad(String path) {

		BitmapFactory.Options opts = new BitmapFactory.Options();

		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this returns no bitmap and fills only outWidth and
		// outHeight.
		BitmapFactory.decodeFile(path, opts);

		Bitmap bm = null;

		int imageWidth = opts.outWidth;

		int imageHeight = opts.outHeight;

		Display display = getWindowManager().getDefaultDisplay();

		int screenWidth = display.getWidth();

		int screenHeight = display.getHeight();

		// Integer division truncates: 1500 / 1080 gives 1, so images under twice the screen size
		// are not reduced.
		int widthScale = imageWidth / screenWidth;

		int heightScale = imageHeight / screenHeight;

		// 比较得到比较大的那个缩放比例

		widthScale = (widthScale <= heightScale) ? heightScale : widthScale;
		Log.i(Tag, "缩放比例为: " + widthScale);

		// 缩放到的比例为：widthScale，即原始图片的1/widthScale，（宽和高同时缩放）

		// 即：outWidth = imageWidth/widthScale; outHeight=imageHeight/widthScale；

		// 按缩放比例解码图片
		opts.inJustDecodeBounds = false;
		// The decoder rounds sample sizes down to a power of two, so a scale of 3 decodes at 1/2.
		opts.inSampleSize = widthScale;

		bm = BitmapFactory.decodeFile(path, opts);

		return bm;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计代码
		TCAgent.onPause(PersonalCenter.this);
		TCAgent.onPageEnd(PersonalCenter.this, "PersonalCenter_Page");
	}

	/**
	 * Loads the user's counters once per resume; its result updates views in onPostExecute on the
	 * main thread.
	 */
	class MyOrderTask extends AsyncTask<String, Void, String> {
		private String urlString;

		@Override
		protected void onPreExecute() {
			// Built on the main thread from the userId appended to URLUtil.userCenter; needs
			// JsonUtil.appBean.data, which onResume checks first.
			urlString = URLUtil.userCenter + JsonUtil.appBean.data.user.userId;
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpURLConnection client = null;
			try {
				URL url = new URL(urlString);
				client = (HttpURLConnection) url
						.openConnection();
				client.setRequestMethod("GET");
				// 3 seconds to connect, up to 50 seconds to read the body.
				client.setConnectTimeout(3000);
				client.setReadTimeout(50000);
				client.connect();
				// Any other HTTP status falls through to return null after finally disconnects.
				if (client.getResponseCode() == 200) {
					// The whole body is read before finally disconnects, so the returned string is
					// complete.
					String string = new String(IOUtil.readStream(client
							.getInputStream()));
					return string;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (client != null) {
					client.disconnect();
				}
			}
			// Null stands for any failure; onPostExecute then leaves the counters unchanged.
			return null;
		}

		@Override
		protected void onPostExecute(String string) {
			if (string != null) {
				try {
					JSONObject orderJsonObject = new JSONObject(string);
					// The body's own "code" is checked as well as the HTTP status.
					int orderCode = orderJsonObject.getInt("code");
					if (orderCode == 200) {
						// "data" is read as a string and parsed again, so it may be a nested
						// object or a string holding one.
						JSONObject data = new JSONObject(orderJsonObject
								.getString("data"));
						// A missing key throws JSONException part-way, so counters set before it
						// keep their new values.
						scoreOfUserNum = data.getInt("scoreOfUserNumber");
						ll_mine_integral_count.setText(scoreOfUserNum + "");
						ll_shopping_car_count.setText(data
								.getInt("commodityInShoppingCarNumber") + "");
						ll_mine_order_count.setText(data
								.getInt("orderOfUserNumber") + "");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(string);
		}

	}
}
