/*
 * Robolectric tests for three update utilities: Dllupdate's DLL cache under the files dir,
 * Patcher's bsdiff-based APK composition, and ApkUpdate's launch of the system installer. Each
 * test starts from a CustomPlayerActivity built in setUp, and every file a test writes lives in
 * that activity's files or cache dir. In the DLL test, SaveResFilePathToLocal stores the path of a
 * version record, and the record's main value decides on each later Init whether cached DLLs
 * survive. The patch test shells out to a bsdiff executable on the PATH to build its input.
 */
package com.ixvezo.dzfs.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.ixvezo.dzfs.CustomPlayerActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The static utilities take no context argument, yet the paths and intents they produce are
	 * checked against this activity.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(CustomPlayerActivity.class);
	}

	/**
	 * Creates missing parent directories first so nested paths such as dll/ or sub/ work, then
	 * overwrites the file with the UTF-8 bytes; returns the same File so a call can be assigned.
	 */
	private static File write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void initClearsCachedDllsWhenTheApkVersionIsNewer() throws Exception {
		// A cached DLL that exists before any version record has been saved.
		File dll = write(new File(activity.getFilesDir(), "dll/Assembly-CSharp.dll"), "v0");
		// With no record, Init sets the load path to the files dir plus "/dll/" (trailing slash
		// included) and deletes the cached DLL.
		Dllupdate.Init(); // no version recorded
		assertEquals(activity.getFilesDir().getPath() + "/dll/", Dllupdate.GetDLLLoadPath());
		assertFalse(dll.exists());

		File record = new File(activity.getFilesDir(), "res/versionInfo.json");
		Dllupdate.SaveResFilePathToLocal(record.getPath());
		// GetResFileContent returns the saved record path, not the JSON inside the record.
		assertEquals(record.getPath(), Dllupdate.GetResFileContent());
		write(record, "{\"main\":1,\"time\":\"t\"}"); // the APK's own main version: kept
		write(dll, "v1");
		// An equal main version keeps the cache; only a lower one (next step) clears it.
		Dllupdate.Init();
		assertTrue(dll.exists());
		write(record, "{\"main\":0,\"time\":\"t\"}"); // older than the APK's: cleared
		Dllupdate.Init();
		assertFalse(dll.exists());
		write(dll, "v2");
		Dllupdate.SaveResFilePathToLocal(""); // an empty record counts as none
		Dllupdate.Init();
		assertFalse(dll.exists());
	}

	@Test
	public void dllsAreCopiedCleanedAndTheGameRestarts() throws Exception {
		// Init sets the load path that CopyDLLFromSdcard and Clean work on.
		Dllupdate.Init();
		File downloaded = new File(activity.getCacheDir(), "download/dll");
		write(new File(downloaded, "a.dll"), "a");
		write(new File(downloaded, "sub/b.dll"), "b");
		// The copy keeps the source tree, so sub/b.dll lands under a sub directory of the load
		// path.
		Dllupdate.CopyDLLFromSdcard(downloaded.getPath());
		assertEquals("b", new String(Files.readAllBytes(new File(Dllupdate.GetDLLLoadPath(), "sub/b.dll").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(Dllupdate.GetDLLLoadPath(), "a.dll").exists());
		// Clean removes the load directory itself, not only its contents.
		Dllupdate.Clean();
		assertFalse(new File(Dllupdate.GetDLLLoadPath()).exists());

		// RestartGame finishes the activity, kills the process and starts CustomPlayerActivity
		// again with FLAG_ACTIVITY_CLEAR_TOP; the loop below polls for up to 5 seconds until the
		// kill is seen before reading the relaunch intent.
		Dllupdate.RestartGame();
		assertTrue(activity.isFinishing());
		for (long end = System.currentTimeMillis() + 5000; !ShadowProcess.wasKilled(android.os.Process.myPid()) && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		Intent relaunch = shadowOf(activity).getNextStartedActivity();
		assertEquals(CustomPlayerActivity.class.getName(), relaunch.getComponent().getClassName());
		assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void patchFileComposesTheNewApk() throws Exception {
		// The test app's installed APK is the old file that the patch is applied to.
		File apk = new File(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).sourceDir);
		byte[] old = Files.readAllBytes(apk.toPath());
		// The new file is the old bytes plus 100 zero bytes, with one bit flipped at the midpoint,
		// so the diff holds both a change and an extension.
		byte[] updated = Arrays.copyOf(old, old.length + 100);
		updated[old.length / 2] ^= 1;
		File newFile = new File(activity.getCacheDir(), "new.apk"), diff = new File(activity.getCacheDir(), "update.patch");
		Files.write(newFile.toPath(), updated);
		assertEquals(0, new ProcessBuilder("bsdiff", apk.getPath(), newFile.getPath(), diff.getPath()).inheritIO().start().waitFor());
		byte[] patch = Files.readAllBytes(diff.toPath());

		// On success the composed APK is written to Patcher.mComposeFile and the diff file is
		// deleted.
		assertEquals(Patcher.ID_PATCH_SUCCESS, Patcher.PatchFile(diff.getPath()));
		assertArrayEquals(updated, Files.readAllBytes(new File(Patcher.mComposeFile).toPath()));
		assertFalse(diff.exists());

		// Because the diff was deleted, a repeat call reports the missing-file code.
		assertEquals(Patcher.ID_PATCH_FAIL_DIFF_FILE_NOT_EXISTS, Patcher.PatchFile(diff.getPath()));
		Files.write(diff.toPath(), Arrays.copyOf(patch, patch.length - 8)); // truncated
		// A truncated patch and a junk payload after the header both give ID_PATCH_FAIL rather
		// than an exception.
		assertEquals(Patcher.ID_PATCH_FAIL, Patcher.PatchFile(diff.getPath()));
		write(diff, "BSDIFF41 not a patch");
		assertEquals(Patcher.ID_PATCH_FAIL, Patcher.PatchFile(diff.getPath()));
	}

	@Test
	public void installApkStartsTheInstallerOnlyForAnExistingFile() throws Exception {
		File apk = write(new File(activity.getCacheDir(), "game.apk"), "apk");
		ApkUpdate.InstallAPK(apk.getPath(), "");
		// The installer intent is only found after the main looper has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// For a missing file no activity is started and an ApkUpdate log line names the path.
		ApkUpdate.InstallAPK(apk.getPath() + ".missing", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("ApkUpdate").get(0).msg.contains(".missing"));
	}
}
