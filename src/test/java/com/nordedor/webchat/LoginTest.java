/*
 * Tests the login screen. A right login stores exactly one agent and opens the tabs. An empty
 * field or a wrong password shows a toast and stores and opens nothing. An agent already stored
 * skips the form.
 */
package com.nordedor.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Host {

	private NordeDorWebChatActivity typeAndLogin(String siteid, String login, String senha) {
		NordeDorWebChatActivity a = Robolectric.buildActivity(NordeDorWebChatActivity.class).setup().get();
		((EditText) a.findViewById(R.id.etSiteId)).setText(siteid);
		((EditText) a.findViewById(R.id.etLogin)).setText(login);
		((EditText) a.findViewById(R.id.etSenha)).setText(senha);
		a.findViewById(R.id.btnLogin).performClick();
		return a;
	}

	private static UserInfoDataSource storage() {
		UserInfoDataSource datasource = new UserInfoDataSource(RuntimeEnvironment.getApplication());
		datasource.open();
		return datasource;
	}

	@Test
	public void rightLoginStoresTheOneAgentAndOpensTabs() throws Exception {
		NordeDorWebChatActivity.usernamelogin = null;
		NordeDorWebChatActivity a = typeAndLogin("demo", "ana", "secret");
		// Bia is stored after the click but before the answer is applied. The success path deletes
		// all rows, so afterwards only ana from site demo remains.
		storage().createUserInfo("velho", "bia", "senha");
		waitFor(() -> a.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ana", NordeDorWebChatActivity.usernamelogin);
		UserInfoDataSource datasource = storage();
		assertEquals("demo", datasource.getSiteId());
		assertEquals("ana", datasource.getUserName());
		assertEquals("secret", datasource.getPassword());
		// After deleteAllSiteId nothing is stored, and getUserName gives null.
		datasource.deleteAllSiteId();
		assertNull(datasource.getUserName());
	}

	@Test
	public void emptyFieldOrWrongPasswordShowsMessageAndOpensNothing() throws Exception {
		// The empty login is refused on the click itself, so the toast can be read without
		// waiting.
		NordeDorWebChatActivity a = typeAndLogin("demo", "", "secret");
		assertEquals("Preencha o site id, o login e a senha.", ShadowToast.getTextOfLatestToast());
		a = typeAndLogin("demo", "ana", "errada");
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Não foi possível entrar"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		// A refused login stores no agent.
		assertNull(storage().getUserName());
	}

	@Test
	public void storedAgentGoesStraightToTabs() {
		storage().createUserInfo("demo", "bia", "senha");
		NordeDorWebChatActivity.usernamelogin = NordeDorWebChatActivity.password = null;
		// Only create runs: onCreate alone reads the stored agent into the session, starts
		// MainActivity and finishes.
		NordeDorWebChatActivity a = Robolectric.buildActivity(NordeDorWebChatActivity.class).create().get();
		assertEquals("bia", NordeDorWebChatActivity.usernamelogin);
		assertEquals("senha", NordeDorWebChatActivity.password);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
