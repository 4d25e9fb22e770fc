/*
 * Checks that VelritoPermissions delivers each outcome of a camera request to the Host method
 * annotated with the same request code, 7. One test walks through five cases in order: a grant, a
 * denial with rationale answered by the dialog's negative button, a final denial answered by
 * opening the app settings, an interrupted result with empty arrays, and a request for a
 * permission already granted. answer() checks which dialog is showing and presses a button on it.
 */
package com.velrito.efunfunplatformbasesdk.permission;

import static android.Manifest.permission.CAMERA;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VelritoPermissionsTest {

	/**
	 * The int results reach answer only through the annotation, whose requestCode must match the
	 * code passed to VelritoPermissions.
	 */
	public static class Host extends Activity {
		final List<Integer> answers = new ArrayList<Integer>();

		@VelritoPermissionInject(requestCode = 7)
		void answer(int result) {
			answers.add(result);
		}
	}

	@Test
	public void theUsersAnswerReachesTheInjectedMethod() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		String[] camera = {CAMERA};
		VelritoPermissions.requestPermissions(host, 7, camera);
		assertEquals(7, shadowOf(host).getLastRequestedPermission().requestCode);
		VelritoPermissions.handlerPermissionResult(host, 7, camera, new int[] {PERMISSION_GRANTED});

		shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		VelritoPermissions.handlerPermissionResult(host, 7, camera, new int[] {PERMISSION_DENIED});
		answer("Retry", AlertDialog.BUTTON_NEGATIVE);

		shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
		VelritoPermissions.handlerPermissionResult(host, 7, camera, new int[] {PERMISSION_DENIED});
		// When no rationale may be shown, the dialog offers "Settings", and pressing it starts the
		// application details settings screen.
		answer("Settings", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(host).getNextStartedActivity().getAction());

		VelritoPermissions.handlerPermissionResult(host, 7, new String[0], new int[0]); // interrupted

		shadowOf(host.getApplication()).grantPermissions(CAMERA);
		VelritoPermissions.requestPermissions(host, 7, camera);
		// 0 for the grant, -1 for the refused retry, -2 for going to settings, -1 for the
		// interrupted result, 0 for the permission already granted.
		assertEquals(Arrays.asList(0, -1, -2, -1, 0), host.answers);
	}

	private static void answer(String okText, int button) {
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button's text tells which dialog this is; the button actually clicked may
		// be a different one.
		assertEquals(okText, tips.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		tips.getButton(button).performClick();
		// Drains the main looper so the work the click posts reaches the injected method before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
