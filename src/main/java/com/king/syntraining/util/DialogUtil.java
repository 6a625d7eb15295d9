/*
 * Shows an update prompt dialog and reports the user's choice to a caller-supplied Handler. Only
 * one dialog is tracked at a time, in the static field. showUpdateDialog first dismisses any open
 * one. Each button click sends 100 for update now or forced update and -100 for later, then
 * dismisses the dialog.
 */
package com.king.syntraining.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.king.percent.support.PercentRelativeLayout;
import com.king.syntraining.R;

public class DialogUtil {
	/**
	 * Shared across calls; dismissDialog clears it so a later showUpdateDialog starts fresh.
	 */
	public static AlertDialog dialog = null;

	public static void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	public static void showUpdateDialog(Activity ctx, Handler handler,
			boolean isForced, int type) {
		dismissDialog();
		dialog = new AlertDialog.Builder(ctx, R.style.CustomDialog).create();
		// Not cancelable, so the back key cannot close it; only the buttons dismiss it.
		dialog.setCancelable(false);
		// setContentView is called only after show, at the end of this method, and replaces the
		// default content with the inflated layout.
		dialog.show();

		View layout = LayoutInflater.from(ctx).inflate(R.layout.dialog_update,
				null, false);
		TextView tv_detail = (TextView) layout.findViewById(R.id.tv_update_detail);
		PercentRelativeLayout parent_btn = (PercentRelativeLayout) layout
				.findViewById(R.id.parent_btn);
		Button btn_update_now = (Button) layout.findViewById(R.id.btn_update_now);
		Button btn_update_later = (Button) layout
				.findViewById(R.id.btn_update_later);
		Button btn_update_forced = (Button) layout
				.findViewById(R.id.btn_update_force);
		UpdateListener listener = new UpdateListener(handler);
		btn_update_now.setOnClickListener(listener);
		btn_update_later.setOnClickListener(listener);
		btn_update_forced.setOnClickListener(listener);

		// type 0 picks the app-update wording. For other types the detail text stays as set in the
		// layout unless isForced applies.
		if (type == 0)
			tv_detail.setText("发现新版本，建议立即更新");

		if (isForced) {
			if (type == 0)
				tv_detail.setText("发现重大更新，建议立即更新");
			else
				tv_detail.setText("尊敬的用户，由于您使用的课程资源包有重大更新，旧的将不能使用了，请您下载最新的课程资源包");
			// Forced mode hides the now/later pair and shows only the single forced button, whose
			// click counts the same as update now.
			parent_btn.setVisibility(View.GONE);
			btn_update_forced.setVisibility(View.VISIBLE);
		}
		dialog.setContentView(layout);
	}

	private static class UpdateListener implements View.OnClickListener {
		private Handler myHandler;

		public UpdateListener(Handler myHandler) {
			super();
			this.myHandler = myHandler;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_update_now:
			case R.id.btn_update_force:
				// 100 means go ahead with the update; both the now and forced buttons send it.
				myHandler.sendEmptyMessage(100);
				dismissDialog();
				break;
			case R.id.btn_update_later:
				myHandler.sendEmptyMessage(-100);
				dismissDialog();
				break;
			}
		}
	}
}
