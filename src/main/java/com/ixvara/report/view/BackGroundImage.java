package com.ixvara.report.view;

import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The guide pages' background: it shows the picture of the current page and, while the pages
 * scroll, fades in the next page's picture by the scroll offset.
 */
public class BackGroundImage extends View {
	private List<Drawable> mDrawables;
	// 滚动偏移 0..1
	private float mOffset;
	private int mPosition;

	public BackGroundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawables(List<Drawable> drawables) {
		mDrawables = drawables;
	}

	public void setOffset(float offset) {
		mOffset = offset;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPage(canvas, mDrawables.get(mPosition), 255);
		if (mPosition + 1 < mDrawables.size()) {
			drawPage(canvas, mDrawables.get(mPosition + 1), (int) (255 * mOffset));
		}
	}

	private void drawPage(Canvas canvas, Drawable drawable, int alpha) {
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.setAlpha(alpha);
		drawable.draw(canvas);
	}
}
