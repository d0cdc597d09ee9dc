/*
 * Shows the outcome of a payment on a single screen. It reads the "resultStatus" string extra from
 * the launching intent and sets a message for it. The title-bar back icon, the text beside it and
 * the back key each close the screen with a slide-out animation.
 */
package com.ixvara.report.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvara.report.R;
import com.ixvara.report.utils.AnimUtil;

public class PayResultActivity extends FragmentActivity implements OnClickListener {
	private TextView tv_payresult;
	TextView bar_center_text;
	TextView left_more_click;
	ImageView bar_left_icon;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_result);
		//初始化标题栏。
		bar_center_text = (TextView) findViewById(R.id.bar_centre_text);
		bar_center_text.setText("支付结果");
		left_more_click = (TextView) findViewById(R.id.left_more_click);
		bar_left_icon = (ImageView) findViewById(R.id.bar_left_icon);
		bar_left_icon.setBackgroundResource(R.drawable.back_left);
		tv_payresult = (TextView) findViewById(R.id.tv_payresult);
		bar_left_icon.setOnClickListener(this);
		left_more_click.setOnClickListener(this);
		
		// 获取支付的状态
		String resultStatus = getIntent().getStringExtra("resultStatus");
		// 判断resultStatus 为“9000”则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			tv_payresult.setText("恭喜您，支付成功");
		} else {
			// TextUtils.equals accepts a null status, so a missing extra matches none of the
			// codes. Codes 8000, 6001 and 6002 each get their own message. Any other value falls
			// to the failure text with the raw value appended: "4000" shows 客官，您支付失败4000, and a
			// missing extra shows 客官，您支付失败null.
			if(TextUtils.equals(resultStatus, "8000")){
				tv_payresult.setText("支付结果确认中");
			}
			else if(TextUtils.equals(resultStatus, "6001")){
				tv_payresult.setText("客官，您取消了支付");
			}
			else if(TextUtils.equals(resultStatus, "6002")){
				tv_payresult.setText("客官，您的网络连接出错");
			}else
				tv_payresult.setText("客官，您支付失败"+resultStatus);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_icon:
			// finish() is called before overridePendingTransition so the exit animation applies to
			// this closing. The animation is skipped when AnimUtil.version is 5 or less.
			finish();
			if(AnimUtil.version>5){
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		case R.id.left_more_click:
			finish();
			if(AnimUtil.version>5){
				overridePendingTransition(R.anim.alphanormal, R.anim.push_right_out);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			//动画效果向右滑动退出。
			if(AnimUtil.version>5){
			overridePendingTransition(R.anim.alphanormal,R.anim.push_right_out);
			}
		}
		// The back key still reaches the superclass after finishing, so its default handling runs
		// as well.
		return super.onKeyDown(keyCode, event);
	}
}
