package com.velrito.efunfunplatformbasesdk.permission;

import android.app.Activity;

/** PLACEHOLDER (compile only). */
public class VelritoTips {
	public interface DoubleListener {
		void onOk();

		void onCancel();
	}

	public VelritoTips(Activity activity) {
	}

	public VelritoTips setTitle(String title) {
		return this;
	}

	public VelritoTips setMessage(String message) {
		return this;
	}

	public VelritoTips setOnDoubleListener(String cancelText, String okText, DoubleListener listener) {
		return this;
	}

	public void show() {
	}
}
