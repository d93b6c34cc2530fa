package com.braveto.w22;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.braveto.w22.utils.FragmentFactory;
import com.braveto.w22.utils.HttpUtil;
import com.braveto.w22.utils.PrefUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import replacement.server.BackendServer;

/**
 * Test support: the replacement server at the app's server setting (assets/server.properties), started once per
 * JVM; a user signed in as the login chain leaves one; the main looper run until a condition holds.
 */
public final class AppRun {

	private static final String DATA_DIR = "w22.test.server.data";

	private AppRun() {
	}

	/** Starts the server once per JVM (Robolectric may load this class more than once) and returns its data folder. */
	public static synchronized File server() {
		String dir = System.getProperty(DATA_DIR);
		if (dir == null) {
			try {
				File data = Files.createTempDirectory("w22-server").toFile();
				HttpUtil.getURLWithActionNameRead("");
				BackendServer.start(HttpUtil.HTTPURL_PORT_Italy_READ, data);
				dir = data.getPath();
				System.setProperty(DATA_DIR, dir);
			} catch (Exception e) {
				throw new IllegalStateException("replacement server did not start", e);
			}
		}
		return new File(dir);
	}

	/** A GET or form POST (body non-null) to the server, as the app sends them; returns the reply body. */
	public static String http(String path, String formBody) throws Exception {
		server();
		HttpURLConnection c = (HttpURLConnection) new URL(HttpUtil.HTTPURL_HEAD + "://" + HttpUtil.HTTPURL_IP_Italy + ":"
				+ HttpUtil.HTTPURL_PORT_Italy_READ + path).openConnection();
		if (formBody != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			c.getOutputStream().write(formBody.getBytes("UTF-8"));
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toString("UTF-8");
	}

	/**
	 * Creates the backend user of the given account id (addUser.do, login.do) and stores the ids
	 * and token under the keys that LoginHelper writes; returns the local user id.
	 */
	public static String signIn(Context context, String userIdHelo) throws Exception {
		JSONObject user = new JSONObject(http("/helo/addUser.do?userID=" + userIdHelo, null));
		String id = user.optString("id", user.optString("userId"));
		PrefUtils.setString(context, "User_Info_UserId_Helo", userIdHelo);
		PrefUtils.setString(context, "User_Info_UserId", id);
		PrefUtils.setString(context, "login_token_userInfo", user.getString("token"));
		return id;
	}

	/**
	 * A new process for the next MainActivity: the tab fragments are cached in FragmentFactory's
	 * static field, which lives as long as the process, and a MainActivity of an earlier test
	 * still holds them.
	 */
	public static void newProcess() throws Exception {
		Field factory = FragmentFactory.class.getDeclaredField("factory");
		factory.setAccessible(true);
		factory.set(null, null);
	}

	/** Runs the main looper (and lets the app's threads work) until the condition holds, or fails. */
	public static void until(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting for: " + what);
	}
}
