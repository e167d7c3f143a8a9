/*
 * Calls ReaderHelper straight against the stub server and checks its return codes. 0 means the
 * file was downloaded and stored, and 1 means nothing changed at the version passed in; this holds
 * for the app config, the weather template, the column list and article pages. The article part
 * walks pages of 20 by passing the last fileId of each page as the start of the next, and stops
 * when "hasMore" is not "true". The stored config and template are deleted first, so the first
 * calls must download.
 */
package com.galvovex.fuzhouwb.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galvovex.fuzhouwb.bean.AppConfig;
import com.galvovex.fuzhouwb.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;

import stubserver.StubServer;

/** The data layer's rules the screens rest on: return codes, versions and paging. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHelperTest {

	@Test
	public void pagesAndVersions() {
		StubServer server = AppHost.server();
		Context ctx = RuntimeEnvironment.getApplication();
		String root = FileUtils.getStorePath(ctx, 0), cms = StubServer.BASE + "/";
		// Without these deletions, files stored by an earlier run would make the first downloads
		// report 1.
		FileUtils.delete(new File(root, "config"));
		FileUtils.delete(new File(root, "localWeatherTemplate"));

		ReaderHelper.globalInterfaceServerConfig(ctx, cms, 0);
		ReaderHelper.downAppConfigFile(ctx, ReaderHelper.getGlobalInterface(ctx, 0).getConfingInterface(), "1", 0);
		AppConfig app = ReaderHelper.getAppConfigFile(ctx, null, "1", 0);
		// The first call downloads the template and returns 0; the same call again at the same
		// version returns 1.
		assertEquals(0, ReaderHelper.downClientTemplateByVersion(ctx, 1, 1, 0, app.getWeatherTemplateAddress(), 1));
		assertEquals(1, ReaderHelper.downClientTemplateByVersion(ctx, 1, 1, 0, app.getWeatherTemplateAddress(), 1));
		// Unpacks the downloaded template, after which its HTML file must exist.
		ReaderHelper.Unzip(ctx, 0, 1);
		assertTrue(new File(root, "localWeatherTemplate/weatherFiles/phone_small.html").isFile());

		// columns: 0 stored, 1 unchanged at the stored version
		assertEquals(0, ReaderHelper.columnsDocGenerate(ctx, cms, 1, 3379, 0));
		assertEquals(1, ReaderHelper.columnsDocGenerate(ctx, cms, 1, 3379, ReaderHelper.getColumnVersionByType(ctx, 1, 3379)));
		assertEquals(3, ReaderHelper.getColumnsByAttId(ctx, 1, 3379).get(0).getColumnTopNum());

		// articles: pages of 20 after the last id until the server has no more
		assertNull(ReaderHelper.getColumnAtricalsMap(ctx, 3390, 0, 20, 0, 3379));
		assertEquals(0, ReaderHelper.columnTextFilesDocGenerate(ctx, cms, 3390, 0, 0, 0, 20, 3379));
		HashMap<String, Object> page = ReaderHelper.getColumnAtricalsMap(ctx, 3390, 0, 20, 0, 3379);
		// The stored page's version is passed back to the server, which then answers 1 for the
		// same request.
		int version = MapUtils.getInteger(page, "version"), total = 0, last = 0;
		assertEquals(1, ReaderHelper.columnTextFilesDocGenerate(ctx, cms, 3390, version, 0, 0, 20, 3379));
		while (true) {
			total += ReaderHelper.getColumnArticalsCount(page);
			// The fileId of the page's last item is where the next page starts.
			last = MapUtils.getInteger(ReaderHelper.getColumnArticalsList(page).get(ReaderHelper.getColumnArticalsCount(page) - 1), "fileId");
			// Any "hasMore" value other than the string "true", including a missing one, ends the
			// loop.
			if (!"true".equals(page.get("hasMore"))) break;
			assertEquals(0, ReaderHelper.columnTextFilesDocGenerate(ctx, cms, 3390, version, last, 0, 20, 3379));
			page = ReaderHelper.getColumnAtricalsMap(ctx, 3390, last, 20, 0, 3379);
		}
		// 45 articles in all, which with pages of 20 means 20, 20 and 5.
		assertEquals(45, total);
		// Asking past the last page at an unchanged version returns 1.
		assertEquals(1, ReaderHelper.columnTextFilesDocGenerate(ctx, cms, 3390, version, last, 0, 20, 3379));
		// Raising the server's version makes even a repeated first-page request download again;
		// finally removes the override so later tests see the default.
		server.state.put("data.version.3390", 1);
		try {
			assertEquals(0, ReaderHelper.columnTextFilesDocGenerate(ctx, cms, 3390, version, 0, 0, 20, 3379));
		} finally {
			server.state.remove("data.version.3390");
		}
	}
}
