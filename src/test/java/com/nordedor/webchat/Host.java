package com.nordedor.webchat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import chatserver.ChatServer;

/**
 * The app's host here: Robolectric with the device's networks named, the chat server stand-in
 * started once (agents ana/secret and bia/senha on site demo) and ana logged in on site demo.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

	static final String[] AGENTS = { "demo:ana:secret", "demo:bia:senha" };
	static ChatServer server;

	@Before
	public void startHost() throws Exception {
		if (server == null) {
			server = ChatServer.start(AGENTS);
		}
		for (NetworkInfo ni : connectivity().getAllNetworkInfo()) {
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		NordeDorWebChatActivity.GlobalVarSiteId = "demo";
		NordeDorWebChatActivity.usernamelogin = "ana";
		NordeDorWebChatActivity.password = "secret";
	}

	/** Stops the services, then lets the app's threads end within this test. */
	@After
	public void stopServices() throws Exception {
		CheckIfExistsVisitorsOnlineWaiting.ativo = false;
		CheckMyOnGoingChats.ativo = false;
		CheckIfExistsVisitorsOnlineWaiting_ALLTIME.ativo = false;
		appThreadsDone();
	}

	/** Waits for the app's threads to end and runs what they handed to the main looper. */
	static void appThreadsDone() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			StackTraceElement[] stack = t.getStackTrace();
			// A thread that the app has just started may not show its first frame yet.
			if (t != Thread.currentThread() && (Arrays.toString(stack).contains("com.nordedor.webchat.") || stack.length < 2 && t.getName().startsWith("Thread-"))) {
				t.join(5000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** A request to the stand-in of site demo: the API's file, or visitante.php for the visitor's side. */
	static JSONObject post(String file, String... fields) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		return new JSONParser().getJSONFromUrl("http://www.chat-host.example/wc/demo/" + (file.startsWith("visitante") ? "" : "android/apiphp/") + file, params);
	}

	/** A visitor arrives through the website's widget; returns its token. */
	static String visitor(String name) {
		return post("visitante.php", "tag", "chegada", "userName", name, "referer", "/precos").optString("ltoken");
	}

	/** Runs the main looper until done holds, while the app's threads work. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
