package com.velrito.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout resource, looked up by name, that VelritoBaseView sets as the activity's content.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ContentViewInject {
	/**
	 * The bare resource name, such as "velrito_login".
	 */
	String name();

	/**
	 * The resource type for the lookup, "layout" for a content view.
	 */
	String defType();
}
