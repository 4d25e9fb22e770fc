/*
 * Subclasses supply the two request hooks and may override init, setVertical and setLandScape;
 * fields marked ViewInject or ActionInject are already set when init runs. An injected action's
 * observer notification lands in update, which passes the Form on, and every screen shares the
 * loading dialog and toast helpers.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.utils.ScreenUtil;
import com.velrito.view.ResLoader;
import com.velrito.view.annotation.ActionInject;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Observable;
import java.util.Observer;

/**
 * Base of the SDK screens: sets the content view, views and actions named by the annotations, then
 * calls init and the orientation's layout; finished requests arrive as requestSuccess / requestFail.
 */
public abstract class VelritoBaseView extends Activity implements Observer {

	protected ScreenUtil su;

	private ProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VelritoBasePlatform.getInstance().addActivity(this);
		su = new ScreenUtil();
		su.setWidthAndHeightByActivity(this);
		ContentViewInject content = getClass().getAnnotation(ContentViewInject.class);
		if (content != null) {
			// The layout must be set before inject, since findViewById only finds views of the
			// content already set.
			setContentView(getVelritoResId(content.name(), content.defType()));
		}
		try {
			inject();
		} catch (Exception e) {
			// Any reflection failure, such as a missing click method or action constructor, stops
			// onCreate with an unchecked exception.
			throw new IllegalStateException(e);
		}
		init();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setLandScape();
		} else {
			setVertical();
		}
	}

	private void inject() throws Exception {
		// Walks from the concrete class up to, but not including, this class, so private annotated
		// fields declared in intermediate subclasses are filled too.
		for (Class<?> c = getClass(); c != VelritoBaseView.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					field.setAccessible(true);
					View view = findViewById(getVelritoResId(viewInject.name(), viewInject.defType()));
					field.set(this, view);
					if (!"".equals(viewInject.onClick())) {
						// getMethod finds public methods only, so a named click handler must be
						// public and take one View; it is looked up once here, not on each click.
						final Method method = getClass().getMethod(viewInject.onClick(), View.class);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									method.invoke(VelritoBaseView.this, v);
								} catch (Exception e) {
									throw new IllegalStateException(e);
								}
							}
						});
					}
				} else if (field.isAnnotationPresent(ActionInject.class)) {
					field.setAccessible(true);
					// The action type needs a public constructor taking a Context and must extend
					// Observable; this activity is passed as that Context.
					Observable action = (Observable) field.getType().getConstructor(Context.class).newInstance(this);
					action.addObserver(this);
					field.set(this, action);
				}
			}
		}
	}

	public void init() {
	}

	public void setVertical() {
	}

	public void setLandScape() {
	}

	@Override
	public void update(Observable observable, Object data) {
		// Data is cast to Form unconditionally; notifying with anything else throws
		// ClassCastException.
		Form form = (Form) data;
		if (form.isSuccess()) {
			requestSuccess(form);
		} else {
			requestFail(form);
		}
	}

	public abstract void requestSuccess(Form form);

	public abstract void requestFail(Form form);

	public void showLoading() {
		// The dialog is created lazily once and then reused; the isFinishing check keeps show from
		// running on a closing activity.
		if (loading == null) {
			loading = new ProgressDialog(this);
			loading.setCancelable(false);
		}
		if (!isFinishing() && !loading.isShowing()) {
			loading.show();
		}
	}

	public void disLoading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public String getResString(String name) {
		return ResLoader.getString(this, name);
	}

	public int getVelritoResId(String name, String defType) {
		return getResources().getIdentifier(name, defType, getPackageName());
	}
}
