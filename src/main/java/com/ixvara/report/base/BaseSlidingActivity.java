/*
 * Gives subclasses a double-press exit: a first call shows a short toast and opens a two-second
 * window, and a second call inside that window finishes the activity and ends the process.
 */
package com.ixvara.report.base;

import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BaseSlidingActivity extends SlidingFragmentActivity{
	private boolean isExit = false;
	protected void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一下选择退出程序", Toast.LENGTH_SHORT).show();
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000);
		} else {
			finish();
			System.exit(0);
		}
	}
}
