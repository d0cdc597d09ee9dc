/*
 * Shows the result screen after a successful exchange, titled "兑换结果". The back icon, the back text
 * and the device back key each close it with the same slide-out transition.
 */
package com.ixvara.report.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.utils.AnimUtil;
import com.tendcloud.tenddata.TCAgent;

/*
 * 兑换成功的状态
 * 
 */
public class ExchangeState extends Activity implements View.OnClickListener {
	ImageView left_icon;
	TextView center_text;
	private TextView left_more_click;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_state);
		TCAgent.setReportUncaughtExceptions(true);
		initView();
	}

	private void initView() {
		left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		center_text = (TextView) findViewById(R.id.bar_centre_text);
		left_icon.setBackgroundResource(R.drawable.back_left);
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		center_text.setText("兑换结果");
		left_more_click.setOnClickListener(this);
		left_icon.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out); //Activity的平移动画效果
			}
		}
		// The back key is passed to the superclass after finish().
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon:
		case R.id.left_more_click:
			finish();
			if (AnimUtil.version > 5) {
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out); //Activity的平移动画效果
			}
			break;
		default:
			break;
		}
	}
}
