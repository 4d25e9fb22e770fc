/*
 * Looks up a resource id by name and type in the app's own package and loads it; getIdentifier
 * returns 0 for an unknown name, which then fails with Resources.NotFoundException.
 */
package com.velrito.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources looked up by name in the application's package.
 */
public class ResLoader {

	public static String getString(Context context, String name) {
		return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(
				context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
	}
}
