package com.facebook;

import android.content.Intent;

/** PLACEHOLDER (compile only) for the Facebook stand-in. */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return null;
		}
	}
}
