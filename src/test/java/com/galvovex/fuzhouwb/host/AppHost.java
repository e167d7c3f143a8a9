/*
 * Shared helpers for driving the app under Robolectric. launch and controller build an activity
 * and idle the main looper once. The looper's clock moves only when the test advances it, so
 * idleFor and waitFor step it in 20 ms slices while sleeping in real time, which gives the app's
 * background threads time to work. Robolectric records startActivity calls without starting
 * anything, so nextStartedActivity takes the queued intent and followNext or launchIntent build
 * the activity it names. recordRequests hooks the default CookieHandler to log request addresses.
 */
package com.galvovex.fuzhouwb.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.net.CookieHandler;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part that tests and the start example share: the stub server, launching an activity
 * with an intent, idling the main looper while the app's threads work, and building each activity
 * the app starts (Robolectric does not follow startActivity).
 */
public final class AppHost {
	private AppHost() {
	}

	/** Starts the stub server once for this JVM. */
	public static StubServer server() {
		return StubServer.start();
	}

	/**
	 * Records the address of each request the app sends through HttpURLConnection from now on;
	 * CookieHandler.setDefault(null) ends it.
	 */
	public static List<String> recordRequests() {
		// A copy-on-write list, because the app's network threads add to it while the test thread
		// reads it.
		final List<String> asked = new CopyOnWriteArrayList<String>();
		// HttpURLConnection asks the default CookieHandler for cookies on each request, passing
		// its URI, which makes get a hook for logging. The empty map adds no cookies, and put
		// drops any cookies the server sends.
		CookieHandler.setDefault(new CookieHandler() {
			public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) {
				asked.add(uri.toString());
				return Collections.emptyMap();
			}

			public void put(URI uri, Map<String, List<String>> headers) {
			}
		});
		return asked;
	}

	/** Creates, starts and resumes an activity with the given intent (null for a plain one). */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return controller(cls, intent).get();
	}

	/** Like launch, but returns the controller for pause/resume/destroy. */
	public static <T extends Activity> ActivityController<T> controller(Class<T> cls, Intent intent) {
		// A null intent becomes an explicit one for cls; an intent that has only extras is given
		// cls as its component.
		Intent i = intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent;
		if (i.getComponent() == null) i.setClass(RuntimeEnvironment.getApplication(), cls);
		// setup drives the activity through create, start, resume and visible.
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		// Runs work the activity posted while starting, so callers see its first layout.
		idle();
		return c;
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper, advancing its clock, for the given time while app threads work. */
	public static void idleFor(long millis) {
		// Runs on wall-clock time: every step advances the looper's clock 20 ms and sleeps 20 ms,
		// so idleFor(1000) makes about 50 steps.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
	}

	/** Idles the main looper until the condition holds; fails after timeoutMillis. */
	public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// The condition is checked first, so one that already holds returns without idling; the
		// timeout is checked only after a failed check.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			sleep(20);
		}
	}

	/** The next intent the app started with startActivity (removed from the queue), or null. */
	public static Intent nextStartedActivity() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity, then builds that activity from its intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T followNext(long timeoutMillis) {
		final Intent[] next = new Intent[1];
		// The one-element array keeps the intent the lambda took, since each nextStartedActivity
		// call removes it from the queue.
		waitFor("a started activity", () -> (next[0] = nextStartedActivity()) != null, timeoutMillis);
		return (T) launchIntent(next[0]);
	}

	/** Builds the activity an intent names (its component must be a class of the app). */
	public static Activity launchIntent(Intent intent) {
		try {
			// asSubclass fails with ClassCastException if the named class is not an Activity; a
			// missing class becomes an AssertionError.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared, so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
}
