package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A view found by resource name; onClick names a public method of the activity that takes the View.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	String name();

	/**
	 * Defaults to "id", the type a view is found by.
	 */
	String defType() default "id";

	/**
	 * The empty default names no method.
	 */
	String onClick() default "";
}
