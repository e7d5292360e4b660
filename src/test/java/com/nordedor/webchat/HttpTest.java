/*
 * Checks that loginUser answers by password, 1 for "secret" and 0 for "wrong". It also checks that
 * with the server stopped, callers get JSON without "success" and keep their state. That means an
 * empty visitor list, AtenderCliente returning false and numvisitantes still 7. The static server
 * is restarted in finally, so the other tests still find it.
 */
package com.nordedor.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import chatserver.ChatServer;

public class HttpTest extends Host {

	@Test
	public void loginUserAnswersByThePassword() throws Exception {
		assertEquals(1, new UserFunctions().loginUser("ana", "secret").getInt("success"));
		assertEquals(0, new UserFunctions().loginUser("ana", "wrong").getInt("success"));
	}

	@Test
	public void stoppedServerLeavesTheCallersOnTheirJSONExceptionPath() throws Exception {
		server.stop();
		try {
			assertFalse(new UserFunctions().loginUser("ana", "secret").has("success"));
			ListVisitors screen = Robolectric.buildActivity(ListVisitors.class).setup().get();
			assertEquals(0, ((ListView) screen.findViewById(R.id.ListViewId)).getAdapter().getCount());
			assertFalse(screen.AtenderCliente("abc"));
			CheckIfExistsVisitorsOnlineWaiting.numvisitantes = 7;
			Robolectric.buildService(CheckIfExistsVisitorsOnlineWaiting.class).get().ListNewVisitors();
			assertEquals(7, CheckIfExistsVisitorsOnlineWaiting.numvisitantes);
		} finally {
			server = ChatServer.start(AGENTS);
		}
	}
}
