/*
 * Robolectric tests of LogMgr's delivery to StubServer. A well-formed event becomes one
 * pipe-separated line with version and project headers. A failed post is kept in log.txt under the
 * save path and sent when the save path is set again. main sends a line of its own. Each test
 * counts the server's entries before acting and waits for a new one, since StubServer is shared
 * across tests.
 */
package com.ixvezo.dzfs.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvezo.dzfs.CustomPlayerActivity;
import com.ixvezo.dzfs.utils.FileOperate;
import com.ixvezo.phoneInfo.PhoneInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LogMgrTest {
	/**
	 * Client info with every field the line uses, plus an unknown key that must not appear in the
	 * line.
	 */
	private static final String CLIENT_INFO = "{\"channelId\":\"1\",\"subChannelId\":\"2\",\"clientPlatForm\":\"5\",\"clientVersion\":\"1.0\",\"accountId\":\"77\",\"unknown\":\"x\"}";
	private StubServer server;
	private String savePath;

	@Before
	public void setUp() throws Exception {
		server = StubServer.shared();
		savePath = Robolectric.setupActivity(CustomPlayerActivity.class).getFilesDir().getPath() + "/log";
	}

	/** The entries the stand-in received, once it has more than before (or after 5 s). */
	static List<Map<String, Object>> entriesAfter(StubServer server, int before) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; server.logEntries().size() <= before && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		return server.logEntries();
	}

	@Test
	public void sendLogPostsTheCrashLogLineAndDropsBadEvents() throws Exception {
		LogMgr.initLogServerAddress("http://log-host.example:7778/log");
		LogMgr.initClientInfo(CLIENT_INFO);
		LogMgr.initClientInfo("1.0.0_1", "dzfs");
		LogMgr.initLogSavePath(savePath);
		int before = server.logEntries().size();
		// The first two events are dropped, one with a non-numeric first argument and one with
		// broken JSON, so exactly one entry must arrive.
		LogMgr.sendLog("one", "{\"optype\":\"dropped\"}");
		LogMgr.sendLog("1", "{\"optype\":");
		LogMgr.sendLog("1", "{\"optype\":\"exception_weak\",\"exception_reason\":\"timeout\"}");

		List<Map<String, Object>> entries = entriesAfter(server, before);
		assertEquals(before + 1, entries.size());
		Map<String, Object> entry = entries.get(before);
		assertEquals("1.0.0_1", ((Map<?, ?>) entry.get("headers")).get("versions"));
		assertEquals("dzfs", ((Map<?, ?>) entry.get("headers")).get("project"));
		String body = (String) entry.get("body");
		String logTime = body.split("\\|")[1];
		assertTrue(logTime, logTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The expected line is a leading 1 and the log time, then channel 1, sub-channel 2,
		// platform 5 and version 1.0 with empty fields between, the phone's IP, four empty fields,
		// account 77, channel and account joined as 1_77, the optype and the reason.
		assertEquals("1|" + logTime + "|1|2|5||1.0||" + PhoneInfo.getSingleton().getPhoneIP() + "|||||77|1_77|exception_weak|timeout", body);
	}

	@Test
	public void failedPostIsSavedAndSentOnNextInit() throws Exception {
		LogMgr.initClientInfo(CLIENT_INFO);
		LogMgr.initLogSavePath(savePath);
		LogMgr.initLogServerAddress("http://127.0.0.1:1/"); // loopback bypasses the proxy: nothing listens
		LogMgr.sendLog("1", "{\"optype\":\"late\"}");
		File saved = new File(savePath, "log.txt");
		// The failed post is saved after sendLog returns, so the test waits up to 5 s for log.txt
		// to have content.
		for (long end = System.currentTimeMillis() + 5000; saved.length() == 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		assertTrue(saved.length() > 0);

		int before = server.logEntries().size();
		LogMgr.initLogServerAddress("http://log-host.example/log");
		// Setting the save path again, now with a reachable address, is what sends the saved line.
		LogMgr.initLogSavePath(savePath);
		List<Map<String, Object>> entries = entriesAfter(server, before);
		assertEquals(before + 1, entries.size());
		// The saved event has no exception_reason, so its line ends with an empty field after
		// late.
		assertTrue(((String) entries.get(before).get("body")).endsWith("|late|"));
	}

	@Test
	public void mainDeliversItsCrashLogThroughTheProxy() throws Exception {
		int before = server.logEntries().size();
		try {
			LogMgr.main(new String[0]);
			List<Map<String, Object>> entries = entriesAfter(server, before);
			assertEquals(before + 1, entries.size());
			assertEquals("dzfs", ((Map<?, ?>) entries.get(before).get("headers")).get("project"));
			assertTrue(((String) entries.get(before).get("body")).endsWith("|exception_weak|网络超时"));
		} finally {
			FileOperate.deleteGeneralFile("D:"); // main's save path, relative to the working folder
		}
	}
}
