package com.ixvara.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.ixvara.report.R;

/**
 * A panel that slides up from the bottom (the photo source choices it holds). It starts hidden.
 */
public class ShadeView extends LinearLayout {
	private onStatusListener mOnStatusListener;

	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	public ShadeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setVisibility(GONE);
	}

	public void setOnStatusListener(onStatusListener listener) {
		mOnStatusListener = listener;
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	public void show() {
		setVisibility(VISIBLE);
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_to_top));
		mOnStatusListener.onShow();
	}

	public void dismiss() {
		// The parent still draws a gone child while its animation runs.
		startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_to_bottom));
		setVisibility(GONE);
		mOnStatusListener.onDismiss();
	}
}
