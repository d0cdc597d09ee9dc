/*
 * Builds a bottom dialog whose buttons are created in code each time showMenu runs. Callers add
 * item titles, a cancel title and a listener, then call showMenu. showMenu reads the theme
 * attributes, stacks the item buttons and the cancel button in a vertical panel, and shows the
 * dialog. Each button carries its index as a tag, and the shared onClick dismisses the dialog
 * before telling the listener which item was chosen.
 */
package com.ixvara.report.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixvara.report.R;

/**
 * A menu of buttons that rises from the bottom of the screen, with a cancel button under them.
 * Its look comes from the ActionSheet attributes of the caller's theme (ActionSheetStyleIOS7).
 */
public class ActionSheet extends Dialog implements View.OnClickListener {
	private String mCancelButtonTitle;
	private List<String> mItems = new ArrayList<String>();
	private MenuItemClickListener mItemClickListener;

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	public ActionSheet(Context context) {
		super(context);
	}

	public void setCancelButtonTitle(String title) {
		mCancelButtonTitle = title;
	}

	public void addItems(String... titles) {
		Collections.addAll(mItems, titles);
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		setCanceledOnTouchOutside(cancelable);
	}

	public void showMenu() {
		TypedArray a = getContext().obtainStyledAttributes(R.styleable.ActionSheet);
		// 8 dp converted to pixels: at density 2.0 this is 16 px, used for the panel padding and
		// for the gap above the cancel button.
		int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout panel = new LinearLayout(getContext());
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(padding, padding, padding, padding);
		panel.setBackgroundDrawable(a.getDrawable(R.styleable.ActionSheet_actionSheetBackground));
		for (int i = 0; i < mItems.size(); i++) {
			Button item = createButton(mItems.get(i),
					a.getDrawable(R.styleable.ActionSheet_otherButtonSingleBackground),
					a.getColor(R.styleable.ActionSheet_otherButtonTextColor, Color.BLACK), i);
			panel.addView(item, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		Button cancel = createButton(mCancelButtonTitle,
				a.getDrawable(R.styleable.ActionSheet_cancelButtonBackground),
				a.getColor(R.styleable.ActionSheet_cancelButtonTextColor, Color.BLACK), -1);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = padding;
		panel.addView(cancel, params);
		// The TypedArray is recycled only after every attribute it supplies, including the cancel
		// button's, has been read.
		a.recycle();

		// requestWindowFeature has to come before setContentView, because the window rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(panel);
		Window window = getWindow();
		// With a transparent window background, only the themed panel drawable and its padding
		// show, with no dialog frame behind them.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		show();
	}

	// position -1 is the cancel button
	private Button createButton(String title, Drawable background, int textColor,
			int position) {
		Button button = new Button(getContext());
		button.setText(title);
		button.setTextSize(18);
		button.setTextColor(textColor);
		button.setBackgroundDrawable(background);
		button.setTag(position);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The tag is the item index, or -1 for the cancel button, which only dismisses the dialog
		// and never calls the listener.
		int position = (Integer) v.getTag();
		if (position >= 0) {
			mItemClickListener.onItemClick(position);
		}
	}
}
