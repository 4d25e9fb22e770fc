/*
 * Thin fluent wrapper around AlertDialog.Builder: each setter changes the builder and returns the
 * same object, and show builds and displays the dialog from whatever was set before it.
 */
package com.velrito.efunfunplatformbasesdk.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A dialog with a title, a message and a cancel and an ok button.
 */
public class VelritoTips {

	private AlertDialog.Builder builder;

	public VelritoTips(Activity activity) {
		// The dialog is not cancelable, so back presses and outside taps don't dismiss it; the
		// user must press a button.
		builder = new AlertDialog.Builder(activity).setCancelable(false);
	}

	public VelritoTips setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public VelritoTips setMessage(String message) {
		builder.setMessage(message);
		return this;
	}

	/**
	 * The negative button calls onCancel and the positive one calls onOk; the listener must not be
	 * null.
	 */
	public VelritoTips setOnDoubleListener(String cancelText, String okText, final DoubleListener listener) {
		builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		}).setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onOk();
			}
		});
		return this;
	}

	public void show() {
		builder.show();
	}

	public interface DoubleListener {
		void onOk();

		void onCancel();
	}
}
