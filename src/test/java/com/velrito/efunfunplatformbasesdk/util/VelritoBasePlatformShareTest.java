package com.velrito.efunfunplatformbasesdk.util;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.velrito.view.ResLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoBasePlatformShareTest {

	@Test
	public void smsShareNeedsAPhoneAndLineShareOpensLine() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
		platform.velritoSmsShare(activity, "Join me");
		assertEquals(ResLoader.getString(activity, "velrito_not_phone"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The permission and the device id are both given before the second attempt, so this test
		// does not tell which of the two the check requires.
		shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
		shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		platform.velritoSmsShare(activity, "Join me");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		assertEquals("Join me", sms.getStringExtra("sms_body"));

		platform.velritoLineShare(activity, "Join me");
		Intent line = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		// The text is percent-encoded in the URI, so the space in "Join me" becomes %20.
		assertEquals("line://msg/text/Join%20me", line.getDataString());
	}
}
