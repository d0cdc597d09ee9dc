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
	private List<Drawable> mDrawableLists;
	// 滚动偏移 0..1
	private float mDegree;
	private int mPosition;

	public BackGroundImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmDrawableLists(List<Drawable> mDrawableLists) {
		this.mDrawableLists = mDrawableLists;
	}

	public void setmDegree(float mDegree) {
		this.mDegree = mDegree;
	}

	public void setmPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawPage(canvas, mDrawableLists.get(mPosition), 255);
		if (mPosition + 1 < mDrawableLists.size()) {
			drawPage(canvas, mDrawableLists.get(mPosition + 1), (int) (255 * mDegree));
		}
	}

	private void drawPage(Canvas canvas, Drawable drawable, int alpha) {
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.setAlpha(alpha);
		drawable.draw(canvas);
	}
}
