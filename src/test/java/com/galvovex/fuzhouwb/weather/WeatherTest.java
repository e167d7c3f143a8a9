/*
 * Exercises the weather flow against the stub server. The first test feeds a network fix and waits
 * for the weather files under the store path. It then walks the main, detail and city-picker
 * screens, launching each one by hand and passing results back. The second test checks that the
 * city list counts as current only while the server's version matches the stored one.
 */
package com.galvovex.fuzhouwb.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;
import com.galvovex.fuzhouwb.ReaderApplication;
import com.galvovex.fuzhouwb.activity.AndroidReader;
import com.galvovex.fuzhouwb.activity.StartTest;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubserver.StubServer;

/** The title bar's weather, its detail screen and changing the city. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	/**
	 * The local weather template folder under the app's store path. It is emptied before each test
	 * so that every file check sees only fresh downloads.
	 */
	private String dir;
	private StubServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
		// Drops any version override so that the server reports its own city list version.
		server.state.remove("weather.cityListVersion");
		dir = FileUtils.getStorePath(RuntimeEnvironment.getApplication(), FileUtils.getStorePlace()) + "/localWeatherTemplate";
		FileUtils.delete(new File(dir));
		// An empty city code keeps a city chosen in an earlier test from carrying over.
		ReaderApplication.cityCode = "";
	}

	@Test
	public void weatherDetailAndCityChosenByLetter() {
		ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Clears LocationUtil's static cached location, which would otherwise survive from an
		// earlier test.
		ReflectionHelpers.setStaticField(LocationUtil.class, "location", null);
		AndroidReader main = StartTest.startSkippingSplash();
		// with no last known position the start asks the network provider once
		assertEquals(1, locations.getLocationUpdateListeners().size());
		// Delivering one fix must also remove the listener, because the request is one-shot.
		locations.simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
		AppHost.idle();
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
		// The page counts as loaded once the web view's last loaded URL equals strWeatherHtml. Up
		// to 15 seconds are allowed.
		AppHost.waitFor("the weather page", () -> AndroidReader.strWeatherHtml.equals(shadowOf(AndroidReader.weatherWebView).getLastLoadedUrl()), 15000);
		assertTrue(new File(dir + "/weatherFiles/phone_small.html").isFile());
		assertTrue(FileUtils.readFile(dir + "/weatherFiles/js/weatherJson.js").contains("福州"));
		AppHost.waitFor("the city list", () -> new File(dir + "/weatherFiles/cityListVersion.properties").isFile(), 10000);

		main.findViewById(R.id.weatherinfo).performClick();
		ShadowActivity mainShadow = Shadow.extract(main);
		ShadowActivity.IntentForResult toDetail = mainShadow.getNextStartedActivityForResult();
		// Robolectric only records started intents, so each screen is launched by hand from the
		// recorded intent.
		Activity detail = AppHost.launchIntent(toDetail.intent);
		assertEquals("福州", ((TextView) detail.findViewById(R.id.title_bar_text)).getText().toString());
		assertTrue(((TextView) detail.findViewById(R.id.weatherInfo)).getText().toString().contains("多云"));

		detail.findViewById(R.id.chg_city).performClick();
		ShadowActivity.IntentForResult toCities = shadowOf(detail).getNextStartedActivityForResult();
		Activity cities = AppHost.launchIntent(toCities.intent);
		ListView list = cities.findViewById(R.id.list_view);
		AppHost.waitFor("the city list", () -> list.getAdapter() != null, 10000);
		View letters = cities.findViewById(R.id.letterListView);
		// The letter strip is treated as 26 equal bands from A to Z. Q has index 16, so y falls in
		// the middle of band 16. For example, a strip 520 pixels high gives 520 × 16.5 / 26 = 330.
		float y = letters.getHeight() * (('Q' - 'A') + 0.5f) / 26;
		letters.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		AppHost.idle();
		int first = list.getFirstVisiblePosition();
		assertEquals("泉州", list.getItemAtPosition(first));
		// Clicks the first visible row, passing its adapter position as both the position and the
		// id.
		list.performItemClick(list.getChildAt(0), first, first);

		assertEquals(400, shadowOf(cities).getResultCode());
		// Hands the picker's result back by hand, and the detail screen must finish on code 400.
		shadowOf(detail).receiveResult(toCities.intent, 400, shadowOf(cities).getResultIntent());
		assertTrue(detail.isFinishing());
		// The detail screen's result then reaches the main screen, which refreshes the weather for
		// the new city.
		mainShadow.receiveResult(toDetail.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
		AppHost.waitFor("the refreshed weather", () -> "当前已是最新天气".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals("101230501", ReaderApplication.cityCode);
		assertTrue(FileUtils.readFile(dir + "/weatherFiles/js/weatherJson.js").contains("泉州"));
	}

	@Test
	public void cityListIsFetchedAgainOnlyWhenTheServerVersionChanges() {
		DataService dataService = new DataService();
		assertFalse("no local list yet", dataService.isHeadVersion());
		// Fetches the list and its version. Both are stored locally, and isHeadVersion compares
		// against that stored version.
		dataService.getCityListFromNet();
		dataService.getCityListVersion();
		assertEquals("101230101", dataService.getCityListFromLocal().get("福州"));
		assertTrue(dataService.isHeadVersion());

		// The server now reports version "4", which differs from the stored one, so the local list
		// stops counting as current.
		server.state.put("weather.cityListVersion", "4");
		assertFalse(dataService.isHeadVersion());
		// Removed here as well as in setUp, so that the override does not leak into later tests.
		server.state.remove("weather.cityListVersion");
	}
}
