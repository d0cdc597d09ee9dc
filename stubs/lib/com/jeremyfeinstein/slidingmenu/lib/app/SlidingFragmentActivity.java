// A stand-in for the SlidingMenu library's SlidingFragmentActivity (com.jeremyfeinstein.slidingmenu),
// written from the app's calls. The behind view is added over the activity's content, inside the
// SlidingMenu, so the fragment manager finds the containers it holds.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public void setBehindContentView(int id) {
		SlidingMenu menu = getSlidingMenu();
		getLayoutInflater().inflate(id, menu, true);
		addContentView(menu, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
