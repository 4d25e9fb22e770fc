/*
 * Checks the Bugly crash callback that CrashLogMgr installs. After LogMgr gets a server address,
 * client info, version, project and save path, a crash of type 3 sends nothing, while a type 0
 * crash sends one line to StubServer with optype exception_crash.
 */
package com.ixvezo.dzfs.crashInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvezo.dzfs.CustomPlayerActivity;
import com.ixvezo.dzfs.log.LogMgr;
import com.ixvezo.phoneInfo.PhoneInfo;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrashLogMgrTest {

	@Test
	public void callbackSendsCrashLogExceptForType3() throws Exception {
		StubServer server = StubServer.shared();
		CustomPlayerActivity activity = Robolectric.setupActivity(CustomPlayerActivity.class);
		LogMgr.initLogServerAddress("http://log-host.example/log");
		LogMgr.initClientInfo("{\"channelId\":\"1\"}");
		LogMgr.initClientInfo("1.0.0_1", "dzfs");
		LogMgr.initLogSavePath(activity.getFilesDir().getPath());
		CrashReport.CrashHandleCallback callback = CrashLogMgr.initCrashHandlerCallBack().getCrashHandleCallback();

		int before = server.logEntries().size();
		// Both calls must return null, and only one entry may arrive, which shows type 3 was
		// skipped.
		assertNull(callback.onCrashHandleStart(3, "U3D", "not reported", "stack"));
		assertNull(callback.onCrashHandleStart(0, "java.lang.IllegalStateException", "bad #state| a&b@c", "stack"));
		// The entry can arrive after the callback returns, so the test polls for up to 5 s.
		for (long end = System.currentTimeMillis() + 5000; server.logEntries().size() <= before && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		List<Map<String, Object>> entries = server.logEntries();
		assertEquals(before + 1, entries.size());
		String body = (String) entries.get(before).get("body");
		// The message loses #, |, & and @: bad #state| a&b@c becomes bad state abc, and the line
		// ends with #ram: and the device's total memory.
		assertTrue(body, body.startsWith("1|") && body.endsWith("|exception_crash|bad state abc#ram:" + PhoneInfo.getSingleton().getTotalMemorySize()));
	}
}
