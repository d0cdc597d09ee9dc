/*
 * Builds a titleless dialog whose only content is a ProgressBar, with a transparent window
 * background so only the spinning wheel shows.
 */
package com.ixvara.report.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A borderless dialog holding a spinning progress wheel.
 */
public class SFProgrssDialog extends Dialog {

	public SFProgrssDialog(Context context) {
		super(context);
	}

	public static SFProgrssDialog createProgrssDialog(Context context) {
		SFProgrssDialog dialog = new SFProgrssDialog(context);
		// The feature is requested before setContentView, since Android throws when a window
		// feature is requested after content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
