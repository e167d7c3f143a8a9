/*
 * One test method drives four steps in order, and each step waits on a visible condition before
 * taking a picture. Later steps rely on state left by earlier ones: the splash files are cleared
 * and the video length registered before the first launch, and the main screen from step two is
 * reused for the weather detail. Step four stops the server to exercise cached data, then starts
 * it again. The screen helper numbers pictures with a counter shared across the run, and collect
 * walks the view tree for texts.
 */
package com.galvovex.fuzhouwb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvovex.fuzhouwb.activity.AndroidReader;
import com.galvovex.fuzhouwb.activity.SplashActivity;
import com.galvovex.fuzhouwb.common.FileUtils;
import com.galvovex.fuzhouwb.common.SplashUtils;
import com.galvovex.fuzhouwb.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start example (not part of the test run): starts the stub server, launches SplashActivity and
 * follows the activities the app starts, printing each screen's visible texts and saving a PNG of it
 * under target/screens/. Run: mvn -B -q test -Dtest=StartExample
 * The host's part only: the server, idling the main looper, building each started activity, telling
 * the host's media player how long the splash video is, and tapping where a user would tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

	/**
	 * Output folder, relative to the working directory; it is created at the start of the run.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Counter for the two-digit prefix, so pictures sort in the order they were taken, for example
	 * 01-splash-picture.png.
	 */
	private int shot = 0;

	@Test
	public void start() throws Exception {
		AppHost.server();
		screens.mkdirs();
		// Removes the path SplashUtils gives for an empty name before launching, so the splash
		// starts without files kept from an earlier run.
		FileUtils.delete(new File(SplashUtils.getFilePath(RuntimeEnvironment.getApplication(), "", 2)));
		String video = SplashUtils.getFilePath(RuntimeEnvironment.getApplication(), "303.mp4", 2);
		// The shadow player knows no media by itself; this registers a 1500 ms duration for the
		// video's path so its playback can run to the end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(1500, 0));

		// 1. splash pages, as the server lists them
		SplashActivity splash = AppHost.launch(SplashActivity.class, null);
		// Pages are checked in the order the server lists them; each one gets up to 20 s to become
		// visible.
		int[] pages = { R.id.image, R.id.gif, R.id.videoView };
		String[] names = { "splash-picture", "splash-gif", "splash-video" };
		for (int i = 0; i < pages.length; i++) {
			final View page = splash.findViewById(pages[i]);
			AppHost.waitFor(names[i], () -> page.getVisibility() == View.VISIBLE, 20000);
			AppHost.idleFor(200);
			screen(names[i], splash);
		}

		// 2. the main screen and each tab
		AndroidReader main = AppHost.followNext(30000);
		// The main screen counts as loaded once the weather web view has loaded the weather page.
		AppHost.waitFor("the weather", () -> AndroidReader.strWeatherHtml.equals(
				shadowOf(AndroidReader.weatherWebView).getLastLoadedUrl()), 15000);
		AppHost.idleFor(1500);
		screen("main", main);
		System.out.println("   weather page data: " + FileUtils.readFile(AndroidReader.strWeatherHtml.substring("file://".length())
				.replace("phone_small.html", "js/weatherJson.js")));
		RadioGroup bar = main.findViewById(R.id.main_tab);
		// Tab 0 is the one shown on start, so the loop opens the others, and tab 0 is clicked
		// again afterwards to reach the weather item.
		for (int i = 1; i < bar.getChildCount(); i++) {
			bar.getChildAt(i).performClick();
			AppHost.idleFor(4000);
			screen("tab-" + i, main);
		}
		bar.getChildAt(0).performClick();
		AppHost.idleFor(1000);

		// 3. weather detail and the city list
		main.findViewById(R.id.weatherinfo).performClick();
		Activity detail = AppHost.followNext(5000);
		screen("weather-detail", detail);
		detail.findViewById(R.id.chg_city).performClick();
		Activity cities = AppHost.followNext(5000);
		AppHost.idleFor(1000);
		screen("city-change", cities);

		// 4. the next start with the server stopped: cached pages, config and columns; skip ends the pages
		StubServer.stop();
		splash = AppHost.launch(SplashActivity.class, null);
		final View skip = splash.findViewById(R.id.skip_bt);
		AppHost.waitFor("the skip button", () -> skip.getVisibility() == View.VISIBLE, 20000);
		AppHost.idleFor(200);
		screen("offline-splash", splash);
		skip.performClick();
		main = AppHost.followNext(30000);
		AppHost.idleFor(1500);
		screen("offline-main", main);
		// The server is started again, so the run ends with it running.
		AppHost.server();
	}

	/** Prints the screen's visible texts and saves it as target/screens/NN-name.png. */
	private void screen(String name, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		File png = new File(screens, String.format("%02d-%s.png", ++shot, name));
		// Width and height are at least 1 because a bitmap cannot be created with zero size, as
		// for a view not yet laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White is painted first, so areas the window does not draw come out white in the picture.
		canvas.drawColor(Color.WHITE);
		root.draw(canvas);
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ") -> " + png.getPath());
		for (String t : texts) System.out.println("   " + t);
	}

	private static void collect(View v, List<String> texts) {
		// Hidden views and everything under them are skipped, since isShown is false when the view
		// or any ancestor is not visible.
		if (!v.isShown()) return;
		if (v instanceof WebView) {
			// Web pages are listed by their last loaded URL, as their text is not in the view
			// tree.
			texts.add("[web page] " + shadowOf((WebView) v).getLastLoadedUrl());
		} else if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			// Blank texts are dropped and line breaks turned into spaces, so each text prints on
			// one line.
			if (t != null && t.toString().trim().length() > 0) texts.add(t.toString().trim().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), texts);
		}
	}
}
