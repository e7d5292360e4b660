/*
 * Robolectric tests of the visitor list screen: each test adds a visitor through Host, builds
 * ListVisitors on its own or inside MainActivity's tabs, and polls with waitFor until the
 * background load shows the row. The tests then check the row's text, when the list reloads, and
 * what taking a visitor does. The row and text helpers read rows through the list's adapter, not
 * through the children laid out on screen.
 */
package com.nordedor.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class VisitorsTest extends Host {

	/**
	 * Finds the item whose username matches and builds its view with getView and no recycled view,
	 * so it works for rows not laid out yet; returns null when no item has that name.
	 */
	static View row(ListVisitors screen, String name) {
		ListView list = (ListView) screen.findViewById(R.id.ListViewId);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (((ListVisitors.UserRecord) adapter.getItem(i)).username.equals(name)) {
				return adapter.getView(i, null, list);
			}
		}
		return null;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void waitingVisitorIsListed() throws Exception {
		String token = visitor("Carla");
		ListVisitors screen = Robolectric.buildActivity(ListVisitors.class).setup().get();
		waitFor(() -> row(screen, "Carla") != null);
		View row = row(screen, "Carla");
		assertEquals("Local: /precos", text(row, R.id.referer));
		assertEquals("Token: " + token, text(row, R.id.token));
	}

	@Test
	public void listReloadsOnlyWhenTheServiceCountChanges() throws Exception {
		int shown = ServicesTest.waiting();
		CheckIfExistsVisitorsOnlineWaiting.numvisitantes = 0;
		ListVisitors screen = Robolectric.buildActivity(ListVisitors.class).setup().get();
		waitFor(() -> ((ListView) screen.findViewById(R.id.ListViewId)).getAdapter().getCount() == shown);
		// Background loads must end before Davi is added, or the first load could already hold him
		// and his absence below would prove nothing.
		appThreadsDone();
		visitor("Davi");
		// With the count equal to the rows shown, run leaves the old list, so Davi stays absent; a
		// count one higher makes run reload the list and show him.
		CheckIfExistsVisitorsOnlineWaiting.numvisitantes = shown;
		screen.run();
		appThreadsDone();
		assertNull(row(screen, "Davi"));
		CheckIfExistsVisitorsOnlineWaiting.numvisitantes = shown + 1;
		screen.run();
		waitFor(() -> row(screen, "Davi") != null);
	}

	@Test
	public void takingAVisitorOpensChatsAndATakenOneShowsTheToast() throws Exception {
		String token = visitor("Eva");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// ListVisitors runs as the tab host's current child activity, so the test reaches it
		// through the LocalActivityManager.
		ListVisitors screen = (ListVisitors) main.getLocalActivityManager().getCurrentActivity();
		waitFor(() -> row(screen, "Eva") != null);
		row(screen, "Eva").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> MainActivity.tabHost.getCurrentTab() == 1);
		// Agent ana's list of ongoing chats must now hold Eva's token.
		assertTrue(post("listviewchat.php", "tag", "listChats", "agentid", "ana").toString().contains(token));

		// Back on tab 0, Eva's row is still listed, so taking her a second time is refused with
		// the toast and the tab stays at 0.
		MainActivity.tabHost.setCurrentTab(0);
		row(screen, "Eva").performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Este cliente"));
		assertEquals("Este cliente já está sendo atendido. Em breve sairá da lista ChatCenter", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MainActivity.tabHost.getCurrentTab());
	}
}
