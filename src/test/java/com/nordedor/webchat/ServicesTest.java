/*
 * Tests the background services against the chat server. The screens must start the services
 * registered in the manifest. Each service's shared static count must reach what the server
 * reports. The chats service must pause between requests. The all-time service must build its
 * notification. Each count is set to -1 first, so only a value written by the service can satisfy
 * the wait.
 */
package com.nordedor.webchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServicesTest extends Host {

	static int waiting() throws Exception {
		// The number of visitors waiting on the server, which is the value each visitor service
		// must reach.
		return post("listviewvisitors.php", "tag", "listnewvisitors").getJSONArray("visitantes").length();
	}

	@Test
	public void screensStartTheServicesThatTheManifestRegisters() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(ListChat.class).setup();
		// ListChat starts the visitors service first and the chats service second, and each intent
		// must resolve to that service in the manifest.
		Class<?>[] services = { CheckIfExistsVisitorsOnlineWaiting.class, CheckMyOnGoingChats.class };
		for (Class<?> service : services) {
			Intent started = shadowOf(app).getNextStartedService();
			assertEquals(service.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		}
	}

	@Test
	public void visitorsServiceCountsWaitingVisitors() throws Exception {
		visitor("Lucas");
		int waiting = waiting();
		CheckIfExistsVisitorsOnlineWaiting.numvisitantes = -1;
		Robolectric.buildService(CheckIfExistsVisitorsOnlineWaiting.class).create();
		waitFor(() -> CheckIfExistsVisitorsOnlineWaiting.numvisitantes == waiting);
	}

	@Test
	public void chatsServiceCountsTheAgentsChatsPausingBetweenRequests() throws Exception {
		NordeDorWebChatActivity.usernamelogin = "bia";
		String token = visitor("Marta");
		CheckMyOnGoingChats.numChatsIstate2 = -1;
		Robolectric.buildService(CheckMyOnGoingChats.class).create();
		// Marta is waiting but not taken, so bia has 0 ongoing chats.
		waitFor(() -> CheckMyOnGoingChats.numChatsIstate2 == 0);
		CheckMyOnGoingChats.numChatsIstate2 = -1;
		// Had the service polled within these 500 ms, the -1 would have been overwritten, so it
		// pauses between requests.
		Thread.sleep(500);
		assertEquals(-1, CheckMyOnGoingChats.numChatsIstate2);

		post("atendercliente.php", "tag", "atendercliente", "usernamelogin", "bia", "token", token);
		// Taking the chat raises bia's count to 1, and finishing it brings the count back to 0.
		waitFor(() -> CheckMyOnGoingChats.numChatsIstate2 == 1);
		post("finalizaAtendimento.php", "tag", "finaliza", "token", token);
		waitFor(() -> CheckMyOnGoingChats.numChatsIstate2 == 0);
	}

	@Test
	public void allTimeServiceCountsAndNotifiesWaitingVisitors() throws Exception {
		visitor("Nina");
		int waiting = waiting();
		CheckIfExistsVisitorsOnlineWaiting_ALLTIME.numvisitantes = -1;
		CheckIfExistsVisitorsOnlineWaiting_ALLTIME service = Robolectric.buildService(CheckIfExistsVisitorsOnlineWaiting_ALLTIME.class).create().get();
		waitFor(() -> CheckIfExistsVisitorsOnlineWaiting_ALLTIME.numvisitantes == waiting);

		// The notification posted with id 0 must carry the ticker and text shown, and its content
		// intent must open MainActivity.
		service.createNotification(null);
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Visitante na Fila", notification.tickerText);
		assertEquals("Visitante(s) aguardando atendimento.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
