/*
 * Drives the update check end to end against the stub server. The test raises the server's latest
 * version, starts the main screen and accepts the update dialog. It then checks the installer
 * intent and the downloaded file's contents.
 */
package com.galvovex.fuzhouwb.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.galvovex.fuzhouwb.activity.StartTest;
import com.galvovex.fuzhouwb.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import stubserver.StubServer;

/** A higher latest version on the server asks, downloads the APK and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class VerCheckTest {

	@After
	public void tearDown() {
		// Removes the raised version so that later tests on the same server see its usual answer.
		AppHost.server().state.remove("data.latestVersion");
	}

	@Test
	public void higherVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		StubServer server = AppHost.server();
		server.state.put("data.latestVersion", "2");
		// The APK path lies under external storage, so storage must read as mounted before the
		// download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File apk = new File(Environment.getExternalStorageDirectory(), "fuzhouwb_update.apk");
		// Deletes any earlier download so that the zip check reads only this run's file.
		apk.delete();

		StartTest.startSkippingSplash();
		AppHost.waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// The one-slot array lets the polling lambda hand the intent out, because a local variable
		// it assigned would have to be effectively final.
		final Intent[] install = new Intent[1];
		AppHost.waitFor("the installer", () -> (install[0] = AppHost.nextStartedActivity()) != null, 10000);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertEquals(apk.getPath(), install[0].getData().getPath());
		try (ZipFile zip = new ZipFile(apk)) {
			// The archive must hold version.txt containing "2", which is the version put into the
			// server state above.
			assertTrue(new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes()).equals("2"));
		}
	}
}
