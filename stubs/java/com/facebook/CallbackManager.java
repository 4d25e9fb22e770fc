package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK: the login and the dialogs here open no Facebook activity and
 * post their outcome to their callback on the main looper, so no activity result is ever theirs.
 */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
