/*
 * Shows a WanningDialog instead of a layout of its own. It hands itself to that dialog, and its
 * onDismiss opens MainActivity and finishes this page, so the move on depends on the dialog being
 * dismissed.
 */
package com.ixvara.report.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.ixvara.report.MainActivity;
import com.ixvara.report.R;
import com.ixvara.report.utils.AnimUtil;
import com.ixvara.report.utils.AppManager;
import com.ixvara.report.utils.WanningDialog;
import com.tendcloud.tenddata.TCAgent;

/**
 * 公告界面：有当前公告时显示公告，公告关闭后（没有公告时直接）进入主界面
 */
public class WanningActivity extends FragmentActivity implements
		DialogInterface.OnDismissListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		TCAgent.setReportUncaughtExceptions(true);
		AppManager.getAppManager().addActivity(this);
		// There is no setContentView, and the dialog is not kept in a field.
		new WanningDialog(this, this);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		startActivity(new Intent(this, MainActivity.class));
		// Finishing here keeps this page out of the back stack behind MainActivity.
		finish();
		if (AnimUtil.version > 5) {
			overridePendingTransition(R.anim.push_left_in, R.anim.alphanormal);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
		TCAgent.onPageStart(this, "Wanning_Page");
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		TCAgent.onPageEnd(this, "Wanning_Page");
	}
}
