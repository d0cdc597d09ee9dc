/*
 * Collapses long text in two steps. setDesc shows the full text and sets a flag; the next
 * onMeasure counts the laid-out lines and, above MAX_LINES, clips the text to three lines and
 * shows the switch. Clicks then toggle between the full and the clipped text.
 */
package com.ixvara.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvara.report.R;

/**
 * A text that shows at most MAX_LINES lines, with a 展开/收起 switch when it is longer.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
	private static final int MAX_LINES = 3;
	private TextView tv_context;
	private TextView bt_spread;
	// set by setDesc: the next measure checks whether the text needs the switch
	private boolean check;
	private boolean spread;

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		inflate(context, R.layout.collapsible_textview, this);
		tv_context = (TextView) findViewById(R.id.tv_context);
		bt_spread = (TextView) findViewById(R.id.bt_spread);
		bt_spread.setOnClickListener(this);
	}

	public final void setDesc(String desc, CollapsibleTextView view,
			TextView.BufferType bufferType) {
		tv_context.setText(desc, bufferType);
		// Lines are unlimited first so that the next measure reports the true line count, not the
		// count left by a previous clip.
		tv_context.setMaxLines(Integer.MAX_VALUE);
		bt_spread.setVisibility(View.GONE);
		spread = false;
		check = true;
		view.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (check) {
			check = false;
			if (tv_context.getLineCount() > MAX_LINES) {
				tv_context.setMaxLines(MAX_LINES);
				bt_spread.setText("展开");
				bt_spread.setVisibility(View.VISIBLE);
				// Measuring again lets the clipped text and the now visible switch set this
				// layout's size in the same pass.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	@Override
	public void onClick(View v) {
		spread = !spread;
		tv_context.setMaxLines(spread ? Integer.MAX_VALUE : MAX_LINES);
		bt_spread.setText(spread ? "收起" : "展开");
	}
}
