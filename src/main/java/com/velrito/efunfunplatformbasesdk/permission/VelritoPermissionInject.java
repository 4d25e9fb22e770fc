package com.velrito.efunfunplatformbasesdk.permission;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the activity method that gets the result of a permission request with this request code:
 * 0 granted, -1 refused, -2 sent to the settings page.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface VelritoPermissionInject {
	/**
	 * The request code this method answers. The annotation is found by reflection, so RUNTIME
	 * retention must stay.
	 */
	int requestCode();
}
