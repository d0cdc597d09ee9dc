// A stand-in for SeekArc (com.triggertrap.seekarc), written from the app's calls.
// It draws a full circle track and, over it, an arc from the top clockwise filled to the progress
// (0 to 100).
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SeekArc extends View {

	private static final int MAX = 100;

	private int mProgress;
	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();

	/**
	 * The attrs go only to View; unlike SeekArc, which reads its arc attributes from them, this
	 * stub fixes widths and colours here.
	 */
	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(4 * density);
		mArcPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(8 * density);
		mProgressPaint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
	}

	public void setRoundedEdges(boolean isEnabled) {
		mProgressPaint.setStrokeCap(isEnabled ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	/**
	 * No thumb is drawn and touches do nothing, unlike SeekArc, whose thumb lets the user drag the
	 * progress.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		float inset = mProgressPaint.getStrokeWidth();
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		mArcRect.set(left, top, left + size, top + size);
		canvas.drawArc(mArcRect, -90, 360, false, mArcPaint);
		canvas.drawArc(mArcRect, -90, 360f * mProgress / MAX, false, mProgressPaint);
	}
}
