/*
 * Checks that Debug logs only while its toggle is on, and checks the format of each kind of line.
 * Only toggleDebug with "debug" and "debug" changes the state, and calling it again turns logging
 * off. debug writes to the tag it is given, while debugs and debugUrl write to VELRITO_SDK.
 */
package com.velrito.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	@Test
	public void debugLogsOnlyWhileToggledOn() {
		Activity activity = Robolectric.setupActivity(CustomPlayerActivity.class);
		LinkedHashMap<String, String> body = new LinkedHashMap<String, String>();
		body.put("a", "1");
		body.put("b", "2");
		Debug.debug(activity, "GAME", "off");
		Debug.toggleDebug(activity, "debug", "secret");
		// Neither of these argument pairs turns logging on, as the empty GAME log below shows.
		Debug.toggleDebug(activity, "player", "debug");
		Debug.debug(activity, "GAME", "still off");
		assertTrue(ShadowLog.getLogsForTag("GAME").isEmpty());

		// The first matching toggle turns logging on; the same call again turns it off.
		Debug.toggleDebug(activity, "debug", "debug");
		Debug.debug(activity, "GAME", "on");
		// Each pair becomes its own line: a value prints as "uid:7" and a null as "sid is null".
		Debug.debugs(activity, "login", new Object[] { "uid", 7 }, new Object[] { "sid", null });
		// The body is appended as a query string in insertion order, so the LinkedHashMap gives
		// ?a=1&b=2.
		Debug.debugUrl(activity, "http://host/pay", body);
		Debug.toggleDebug(activity, "debug", "debug");
		Debug.debug(activity, "GAME", "off again");
		Debug.debugUrl(activity, "http://host/off", body);

		List<LogItem> game = ShadowLog.getLogsForTag("GAME"), sdk = ShadowLog.getLogsForTag("VELRITO_SDK");
		assertEquals(1, game.size());
		// debug prefixes the message with the calling file and, in brackets, the method and its
		// line.
		assertTrue(game.get(0).msg, game.get(0).msg.matches("DebugTest\\.java: \\[debugLogsOnlyWhileToggledOn:\\d+\\] on"));
		// Two lines come from debugs and one from debugUrl; the calls made after toggling off add
		// none.
		assertEquals(3, sdk.size());
		assertTrue(sdk.get(0).msg.endsWith(" login： uid:7"));
		assertTrue(sdk.get(1).msg.endsWith(" login： sid is null"));
		assertTrue(sdk.get(2).msg.endsWith("] 请求链接: http://host/pay?a=1&b=2"));
	}
}
