/*
 * Shows and hides one shared progress dialog. The dialog is built from the first Context passed in
 * and reused until it is hidden.
 */
package com.ixvara.report.utils;

import android.content.Context;

import com.ixvara.report.view.SFProgrssDialog;

public class ProgressBarUtil {
	private static SFProgrssDialog m_customProgrssDialog;

	public static void showCustomProgrssDialog(Context context) {
		if (m_customProgrssDialog == null) {
			m_customProgrssDialog = SFProgrssDialog
					.createProgrssDialog(context);
		}
		// Guards against createProgrssDialog returning null. Once shown, the dialog cannot be
		// cancelled with the back key.
		if (m_customProgrssDialog != null) {
			m_customProgrssDialog.show();
			m_customProgrssDialog.setCancelable(false);
		}
	}

	public static void hideCustomProgressDialog() {
		if (m_customProgrssDialog != null) {
			// Clearing the field makes the next show build a fresh dialog from the new Context.
			m_customProgrssDialog.dismiss();
			m_customProgrssDialog = null;
		}
	}
}
