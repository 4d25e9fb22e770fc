package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;

import java.io.IOException;

/** PLACEHOLDER (compile only). */
public class VelritoUserServiceHelp {
	public void saveUserServer(Context context, VelritoUserService userService) {
	}

	public VelritoUserService getUserServer(Context context, String loginId) {
		return null;
	}

	public void saveUserServer(VelritoUserService userService) throws IOException {
	}

	public VelritoUserService getUserServerByFile(String loginId) {
		return null;
	}

	public boolean fileIsExist(String loginId) {
		return false;
	}
}
