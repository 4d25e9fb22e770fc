package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.action.VelritoPartnerLoginAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Test helpers of the pay tests: waiting for replies, a guest login, the screen an activity opened. */
public class PayTestSupport {

	/**
	 * Polls every 10 ms and idles the main looper between polls; fails with "timed out" after 10
	 * seconds. A condition that is already true returns at once.
	 */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** A new guest, logged in on the stand-in platform with the real partner login ("go"). */
	public static VelritoUser guestLogin(Activity activity) throws Exception {
		StubServer.shared().platform().reload();
		// An array, because the anonymous observer can only write through a final local.
		final Form[] reply = new Form[1];
		VelritoPartnerLoginAction login = new VelritoPartnerLoginAction(activity);
		login.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object data) {
				reply[0] = (Form) data;
			}
		});
		// nanoTime gives a new device id, and so a new guest, on every call.
		login.partyLogin("device-" + System.nanoTime(), "GET/allGame/go.do", "go", false);
		await(() -> reply[0] != null);
		return (VelritoUser) reply[0].getData().get("userinfo");
	}

	/** Builds the next started activity of class c, skipping others started before it. */
	public static <T extends Activity> T open(Class<T> c) {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// Fails once no started activity is left. Skipped intents are consumed.
			assertNotNull(c.getSimpleName() + " not started", intent);
		} while (!intent.getComponent().getClassName().equals(c.getName()));
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/**
	 * getIdentifier gives 0 for an unknown name.
	 */
	public static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
	}
}
