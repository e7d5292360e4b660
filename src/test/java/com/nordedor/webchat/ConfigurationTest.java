/*
 * Tests the Configuration (Logout tab) screen. The static Configuration.connected flag decides
 * which of the login and logout buttons is visible. Logging out switches to the login button and
 * clears the flag. Logging in reads the stored agent into the session. A refused password, or no
 * network, leaves the agent logged out. Each test sets the flag before building the screen.
 */
package com.nordedor.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConfigurationTest extends Host {

	private Configuration screen;

	private boolean showing(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void logoutShowsLoginAndLoginWithStoredAgentShowsLogout() throws Exception {
		Configuration.connected = true;
		screen = Robolectric.buildActivity(Configuration.class).setup().get();
		assertTrue(showing(R.id.btnLogout));
		assertFalse(showing(R.id.btnLogin));
		screen.findViewById(R.id.btnLogout).performClick();
		waitFor(() -> showing(R.id.btnLogin) && !showing(R.id.btnLogout));
		assertFalse(Configuration.connected);

		UserInfoDataSource datasource = new UserInfoDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		// Agent bia is stored and the session name is cleared, so the final assertion proves the
		// login button read it from storage.
		datasource.createUserInfo("demo", "bia", "senha");
		NordeDorWebChatActivity.usernamelogin = null;
		screen.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> showing(R.id.btnLogout) && !showing(R.id.btnLogin));
		assertTrue(Configuration.connected);
		assertEquals("bia", NordeDorWebChatActivity.usernamelogin);
	}

	@Test
	public void refusedLoginOrNoNetworkLeavesTheAgentOut() throws Exception {
		Configuration.connected = false;
		screen = Robolectric.buildActivity(Configuration.class).setup().get();
		NordeDorWebChatActivity.password = "errada";
		screen.findViewById(R.id.btnLogin).performClick();
		// Waits for the progress dialog to close, then joins the app's threads so that the refusal
		// is fully applied before the buttons are checked.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		appThreadsDone();
		assertTrue(showing(R.id.btnLogin));
		assertFalse(showing(R.id.btnLogout));
		assertFalse(Configuration.connected);

		// With every network marked disconnected, the login button shows the toast straight away
		// and sends nothing.
		for (NetworkInfo ni : connectivity().getAllNetworkInfo()) {
			shadowOf(ni).setConnectionStatus(false);
		}
		screen = Robolectric.buildActivity(Configuration.class).setup().get();
		screen.findViewById(R.id.btnLogin).performClick();
		assertEquals("Sem acesso a Internet!", ShadowToast.getTextOfLatestToast());
		assertTrue(showing(R.id.btnLogin));
	}
}
