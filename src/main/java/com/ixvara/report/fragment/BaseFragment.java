package com.ixvara.report.fragment;

import android.os.Bundle;

import com.ixvara.report.base.MyBaseFragment;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * A fragment of a sliding-menu screen; slidingMenu is that screen's menu.
 */
public abstract class BaseFragment extends MyBaseFragment {
	protected SlidingMenu slidingMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = ((SlidingFragmentActivity) getActivity()).getSlidingMenu();
	}
}
