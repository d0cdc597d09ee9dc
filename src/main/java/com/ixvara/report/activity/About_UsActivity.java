/*
 * Shows a static About Us screen with a title bar whose back icon closes it. The Back key and the
 * icon both finish the activity with a slide-right transition. TalkingData page tracking starts in
 * onResume and ends in onPause under the same page name.
 */
package com.ixvara.report.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.utils.AppManager;
import com.tendcloud.tenddata.TCAgent;

public class About_UsActivity extends FragmentActivity implements
		View.OnClickListener {
	// 标题栏控件
	private ImageView bar_left_icon;
	private TextView left_more_click;

	/**
	 * Build.VERSION.SDK is the API level as a string, so a device on API 8 gives 8, and the custom
	 * exit animation below runs only when the level is above 5.
	 */
	int version = Integer.valueOf(Build.VERSION.SDK).intValue();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title-less window feature has to be requested before setContentView, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_about_us);

		// 上报未捕获的异常
		TCAgent.setReportUncaughtExceptions(true);

		AppManager appManager = AppManager.getAppManager();
		appManager.addActivity(this);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 启用TalkingData统计
		TCAgent.onResume(this);

		// 开始页面统计
		TCAgent.onPageStart(this, "AboutUs_Page");
	}

	private void initView() {
		TextView center_tv = (TextView) findViewById(R.id.bar_centre_text);
		center_tv.setText("关于我们");

		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);

		bar_left_icon.setBackgroundResource(R.drawable.back_left);

		// onClick also handles left_more_click, but only the icon is given this listener here.
		bar_left_icon.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes and plays the exit animation, yet the key event still goes on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (version > 5) {
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 结束页面统计
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "AboutUs_Page");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (version > 5) {
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;

		}

	}
}
