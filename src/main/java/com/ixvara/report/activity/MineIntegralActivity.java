/*
 * Shows a points summary from values passed in by the caller, with links to a rules screen and an
 * exchange screen. onCreate reads the two string extras into fields, initView binds views and
 * click handlers, and initData then fills in the text. The same points string fills the current,
 * available and cumulative counts, so all three always match, while the changed count is fixed at
 * "0". Every way out, whether a back control or the hardware back key, finishes with the same
 * slide-out transition.
 */
package com.ixvara.report.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.utils.AnimUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MineIntegralActivity extends FragmentActivity implements
		OnClickListener {

	ImageView bar_left_icon;
	TextView bar_center_text, left_more_click;

	TextView activity_mine_current_integral_count,
			activity_mine_available_integral_count,
			activity_mine_cumulative_integral_count,
			activity_mine_cumulative_integral_date,
			activity_mine_changed_integral_count, integral_tv_rule,
			integral_tv_exchange;

	/**
	 * Both come from the launching intent and stay null if the extra is absent; photo is never
	 * shown here, only forwarded to ExchangeShop along with the points string.
	 */
	private String photo, integralcount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mine_integral);

		Intent intent = getIntent();
		photo = intent.getStringExtra("photo");
		integralcount = intent.getStringExtra("integralcount");
		// initView must run first, because initData writes into the views it looks up.
		initView();
		initData();

	}

	private void initView() {
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		integral_tv_rule = (TextView) findViewById(R.id.integral_tv_rule);
		integral_tv_exchange = (TextView) findViewById(R.id.integral_tv_exchange);
		activity_mine_current_integral_count = (TextView) findViewById(R.id.activity_mine_current_integral_count);
		activity_mine_available_integral_count = (TextView) findViewById(R.id.activity_mine_available_integral_count);
		activity_mine_cumulative_integral_count = (TextView) findViewById(R.id.activity_mine_cumulative_integral_count);
		activity_mine_cumulative_integral_date = (TextView) findViewById(R.id.activity_mine_cumulative_integral_date);
		activity_mine_changed_integral_count = (TextView) findViewById(R.id.activity_mine_changed_integral_count);

		integral_tv_exchange.setOnClickListener(this);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		integral_tv_rule.setOnClickListener(this);
	}

	private void initData() {
		bar_center_text.setText("我的积分");
		bar_left_icon.setBackgroundResource(R.drawable.back_left);

		activity_mine_current_integral_count.setText(integralcount);
		activity_mine_available_integral_count.setText(integralcount);
		activity_mine_cumulative_integral_count.setText(integralcount);
		activity_mine_changed_integral_count.setText("0");

		// The pattern uses the device's default time zone, so this shows the local day when the
		// screen opens and is not refreshed while it stays open.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		java.util.Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String date = sDateFormat.format(curDate);

		activity_mine_cumulative_integral_date.setText(date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integral_tv_rule:
			Intent intent = new Intent(this, IntegralRuleActivity.class);
			startActivity(intent);
			// overridePendingTransition only takes effect right after startActivity or finish, so
			// it follows each of them directly; at or below the version threshold the default
			// transition is used.
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;
		case R.id.integral_tv_exchange:
			Intent it = new Intent(this, ExchangeShop.class);
			it.putExtra("photo", photo);
			it.putExtra("integralcount", integralcount);
			startActivity(it);
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.push_left_in,
						R.anim.alphanormal);
			}
			break;
		case R.id.bar_left_icon:
			this.finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;
		case R.id.left_more_click:
			this.finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal,
						R.anim.push_right_out);
			}
		}
		// The back key is still passed to the superclass after finish, and every other key goes
		// there unchanged.
		return super.onKeyDown(keyCode, event);
	}

}
