package com.ixvara.report;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import androidx.test.core.app.ApplicationProvider;
import com.ixvara.report.server.StandInServer;
import com.ixvara.report.utils.JsonUtil;
import com.ixvara.report.utils.SharePrefUtil;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.time.Duration;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Test support: the in-process stand-in server, waiting on the main looper, following started screens. */
public final class App {
	public static final long TIMEOUT = 15000;

	/** Starts the stand-in server (once) and points the app at it; call before any screen opens. */
	public static String server() {
		// the device's clock shows today, as a phone's does (the notice screen compares dates)
		android.os.SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
		try {
			return StandInServer.startForApp();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Context context() {
		return ApplicationProvider.getApplicationContext();
	}

	/** Moves the (paused) main looper's clock on and sleeps a little, until cond holds or the timeout passes. */
	public static void waitUntil(BooleanSupplier cond) {
		long deadline = System.currentTimeMillis() + TIMEOUT;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Holds the app's background tasks (AsyncTask's queue) back, as a slow network does, until the latch is let go. */
	public static CountDownLatch holdTasks() {
		CountDownLatch gate = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await(TIMEOUT, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		return gate;
	}

	/** Lets the main looper run for a while (animations, delayed posts, late callbacks). */
	public static void settle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(context(), screen));
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Waits for the screen that `from` starts and opens it as Android would. */
	public static Activity follow(Activity from) {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return open(screenOf(next[0]), next[0]);
	}

	@SuppressWarnings("unchecked")
	static Class<Activity> screenOf(Intent intent) {
		assertNotNull(intent.getComponent());
		try {
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Sends a request to the stand-in server as the app would and returns the JSON reply. */
	public static JSONObject call(String method, String path, String contentType, String body) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
			c.setRequestMethod(method);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("content-type", contentType);
				try (OutputStream out = c.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				in.transferTo(bytes);
				return new JSONObject(bytes.toString("UTF-8"));
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A fresh try account on the server, logged in as the start does it (prefs), with home loaded
	 * (JsonUtil.appBean). With a student name, the account gets that student first (selected).
	 */
	public static MainActivity signIn(String student) {
		server();
		try {
			JSONObject reg = call("POST", "/report_card/v02/users/registerTryUser", null, null).getJSONObject("data");
			JSONObject login = call("GET", "/report_card/v02/users/tryUserLogin?uuid=" + reg.getString("uuid")
					+ "&verifyCode=" + reg.getString("verifyCode"), null, null).getJSONObject("data");
			int userId = login.getInt("userId");
			SharePrefUtil.saveString(context(), "TryUserName", reg.getString("uuid"));
			SharePrefUtil.saveString(context(), "TryUserPassword", reg.getString("verifyCode"));
			SharePrefUtil.saveInt(context(), "userId", userId);
			SharePrefUtil.saveBoolean(context(), "isTry", true);
			SharePrefUtil.saveBoolean(context(), "isFirstLogin", false);
			if (student != null) {
				call("POST", "/report_card/v01/students/add", "application/json", new JSONObject()
						.put("userId", userId).put("name", student).put("gradeId", 3).put("photo", "").toString());
			}
			JsonUtil.appBean = null;
			MainActivity home = open(MainActivity.class);
			waitUntil(() -> JsonUtil.appBean != null && JsonUtil.appBean.data != null
					&& JsonUtil.appBean.data.user != null && JsonUtil.appBean.data.user.userId == userId);
			return home;
		} catch (org.json.JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The first view under root that shows exactly this text (a button, a label, a list row's text). */
	public static android.view.View withText(android.view.View root, String text) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				android.view.View found = withText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
