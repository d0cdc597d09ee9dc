package com.ixvara.report.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixvara.report.R;

/**
 * The home screen's first-run guide: an overlay holding the page_guide layout. It starts hidden.
 */
public class ShowGuidePage extends FrameLayout {

	public ShowGuidePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.page_guide, this);
		setVisibility(GONE);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void dismiss() {
		setVisibility(GONE);
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}
}
