package com.velrito.efunfunplatformbasesdk.ui;

import com.velrito.core.Form;

/** PLACEHOLDER (compile only). */
public class VelritoChangeServiceActivity extends VelritoBaseView {

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
