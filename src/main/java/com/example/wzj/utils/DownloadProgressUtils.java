/*
 * Keeps one static horizontal progress dialog scaled 0 to 100; show replaces it and must run
 * before setProgress or dismiss, which act on the latest one.
 */
package com.example.wzj.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class DownloadProgressUtils {
	private static ProgressDialog dialog;

	public static void show(Activity activity, String title, boolean cancelable) {
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(title);
		dialog.setMax(100);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	public static void setProgress(int progress) {
		dialog.setProgress(progress);
	}

	public static void dismiss() {
		dialog.dismiss();
	}
}
