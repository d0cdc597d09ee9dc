/*
 * Runs a picture carousel inside a fragment. onCreateView finds the pager and the dot container;
 * setData then installs the page views, the dots and the adapter, and the page listener keeps the
 * dots and the jumps from copies in step. setData must follow onCreateView, and setCycle must come
 * before setData, because setData chooses the starting page from it. Wheel turns run on a handler
 * that setWheel restarts and onDestroy stops.
 */
package com.ixvara.report.view;

import java.util.List;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvara.report.R;
import com.ixvara.report.bean.ADInfo;
import com.ixvara.report.handler.CycleViewPagerHandler;

/**
 * A picture carousel with dot indicators. In cycle mode the page list carries a copy of the last
 * picture first and a copy of the first picture last (infos holds the pictures without copies);
 * reaching a copy jumps to the picture it copies. With the wheel on, it turns a page every time ms.
 */
public class CycleViewPager extends Fragment implements OnPageChangeListener {
	private List<ImageView> imageViews;
	private List<ADInfo> infos;
	private ImageView[] indicators;
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private ImageCycleViewListener mImageCycleViewListener;
	private CycleViewPagerHandler handler;
	private int time = 5000;
	private int currentPosition = 0;
	private boolean isCycle = false;
	private boolean isWheel = false;

	public interface ImageCycleViewListener {
		void onImageClick(ADInfo info, int position, View imageView);
	}

	// 轮播: 翻到下一页，再等 time 毫秒
	private final Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each turn moves to the next page and wraps to 0 after the last one. In cycle mode,
			// landing on the trailing copy lets onPageScrollStateChanged jump back to page 1.
			viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
			handler.postDelayed(this, time);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_cycle_viewpager_contet, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) view.findViewById(R.id.layout_viewpager_indicator);
		handler = new CycleViewPagerHandler(getActivity());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the wheel here keeps the runnable from moving the pager after the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
	}

	public void setData(List<ImageView> views, List<ADInfo> list,
			ImageCycleViewListener listener) {
		imageViews = views;
		infos = list;
		mImageCycleViewListener = listener;

		indicatorLayout.removeAllViews();
		// There is one dot per real picture: with pictures A, B and C and cycle mode on,
		// imageViews holds 5 pages but there are only 3 dots.
		indicators = new ImageView[list.size()];
		for (int i = 0; i < indicators.length; i++) {
			indicators[i] = new ImageView(getActivity());
			indicators[i].setPadding(5, 0, 5, 0);
			indicatorLayout.addView(indicators[i]);
		}

		viewPager.setOnPageChangeListener(this);
		viewPager.setAdapter(new ViewPagerAdapter());
		// In cycle mode page 0 is the copy of the last picture, so the first real picture is page
		// 1.
		currentPosition = isCycle ? 1 : 0;
		viewPager.setCurrentItem(currentPosition);
		// Dot 0 matches the starting page in both modes, since page 1 in cycle mode maps to infos
		// index 0.
		setIndicator(0);
	}

	public boolean isCycle() {
		return isCycle;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setWheel(boolean isWheel) {
		this.isWheel = isWheel;
		// Removing the pending post first means that turning the wheel on twice still leaves only
		// one post, not two interleaved loops.
		handler.removeCallbacks(runnable);
		if (isWheel) {
			handler.postDelayed(runnable, time);
		}
	}

	public void setTime(int time) {
		this.time = time;
		if (isWheel) {
			// Restarting applies the new delay at once instead of after the turn that is already
			// pending.
			setWheel(true);
		}
	}

	/** Puts the dots at the bottom centre (by default they sit at the bottom right). */
	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = 10;
		indicatorLayout.setLayoutParams(params);
	}

	// page position -> index into infos
	private int toIndex(int position) {
		if (!isCycle) {
			return position;
		}
		// With pages [C', A, B, C, A'] (5 pages, 3 infos), page 0 gives index 2, page 4 gives 0
		// and page 2 gives 1.
		if (position == 0) {
			return infos.size() - 1;
		}
		if (position == imageViews.size() - 1) {
			return 0;
		}
		return position - 1;
	}

	private void setIndicator(int selected) {
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == selected ? R.drawable.icon_point_pre
					: R.drawable.icon_point);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPosition = position;
		// Dots follow the real picture, so a copy lights the same dot as the picture it copies.
		setIndicator(toIndex(position));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 停在首尾的副本上时跳到它复制的那一页
		if (isCycle && state == ViewPager.SCROLL_STATE_IDLE) {
			if (currentPosition == 0) {
				// The jump uses smoothScroll false, so the switch from a copy to its original
				// cannot be seen; with 5 pages, page 0 jumps to 3 and page 4 jumps to 1.
				viewPager.setCurrentItem(imageViews.size() - 2, false);
			} else if (currentPosition == imageViews.size() - 1) {
				viewPager.setCurrentItem(1, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = imageViews.get(position);
			// A click reports the infos entry through toIndex, so a click on a copy names the
			// picture it copies, together with the raw page position.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mImageCycleViewListener.onImageClick(infos.get(toIndex(position)),
							position, v);
				}
			});
			// The adapter adds and removes the ImageViews from the list rather than creating new
			// ones, so each ImageView object may appear in imageViews only once, because a view
			// can have only one parent.
			container.addView(imageView);
			return imageView;
		}
	}
}
