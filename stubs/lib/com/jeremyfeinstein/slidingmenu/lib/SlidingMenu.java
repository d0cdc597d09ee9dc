// A stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu), written from the app's calls.
// It holds the behind (menu) view over the content: toggle() shows or hides it. While it shows, the
// strip of width behindOffset on its right lets the content show through; a tap there hides the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;

	private Drawable mShadow;
	private int mShadowWidth;
	private boolean mFadeEnabled;

	public SlidingMenu(Context context) {
		super(context);
		setVisibility(View.INVISIBLE);
		setWillNotDraw(false);
	}

	/** Only LEFT is used, and the menu always sits on the left. */
	public void setMode(int mode) {
	}

	/** The width of the content left showing beside the open menu. */
	public void setBehindOffsetRes(int resID) {
		setPadding(0, 0, getResources().getDimensionPixelSize(resID), 0);
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
		invalidate();
	}

	public void setShadowWidth(int pixels) {
		mShadowWidth = pixels;
		invalidate();
	}

	/** When on, the menu fades in as it opens. */
	public void setFadeEnabled(boolean b) {
		mFadeEnabled = b;
	}

	/** No drag opens this menu: it opens by toggle() and closes by toggle() or a tap beside it. */
	public void setTouchModeAbove(int i) {
	}

	public void toggle() {
		boolean show = getVisibility() != View.VISIBLE;
		setVisibility(show ? View.VISIBLE : View.INVISIBLE);
		if (show && mFadeEnabled) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(250);
			startAnimation(fade);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// the shadow falls on the content, just right of the menu
		int left = getWidth() - getPaddingRight();
		mShadow.setBounds(left, 0, left + mShadowWidth, getHeight());
		mShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// touches the menu does not take land beside it: they close the menu
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			toggle();
		}
		return true;
	}
}
