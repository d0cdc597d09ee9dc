/*
 * Settings page whose one action is logging out. Logging out overwrites the saved login values,
 * starts LoginActivity and calls AppManager's finishAllActivity. The back arrow, the left text and
 * the back key only finish this page, with the slide-out animation when AnimUtil.version is above
 * 5.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.SharePrefUtil;
import com.tendcloud.tenddata.TCAgent;

/*
 * 系统设置：退出登录
 */
public class SystemSetting extends Activity implements View.OnClickListener {
	private ImageView bar_left_icon;
	private TextView left_more_click;
	private Button exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		TextView center_text = (TextView) findViewById(R.id.bar_centre_text);
		center_text.setText("系统设置");
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		exit = (Button) findViewById(R.id.exit);
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		exit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back icon and the left text fall through to the same close.
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		case R.id.exit:
			// 清除保存的登录信息，下次启动时转到登录界面
			SharePrefUtil.saveString(this, "mobile", "");
			SharePrefUtil.saveString(this, "password", "");
			SharePrefUtil.saveBoolean(this, "isTry", false);
			startActivity(new Intent(this, LoginActivity.class));
			// This page is among those passed to AppManager, since its onCreate registered it.
			AppManager.getAppManager().finishAllActivity();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "SystemSetting_Page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "SystemSetting_Page");
	}
}
