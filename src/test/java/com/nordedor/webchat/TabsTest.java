/*
 * Tests MainActivity's three tabs and its badge. Each tab must show its label and host its
 * activity through the real tab machinery. The waiting-visitor badge sits on the Chat Center tab
 * and shows only while the Chats tab is current. Over 15 seconds of looper time, the log counts
 * prove each screen polls in a single loop.
 */
package com.nordedor.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class TabsTest extends Host {

	@Test
	public void tabsOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] labels = { "Chat Center", "Chats", "Logout" };
		Class<?>[] screens = { ListVisitors.class, ListChat.class, Configuration.class };
		for (int tab = 0; tab < 3; tab++) {
			// Tab index i pairs labels[i] with screens[i]: 0 is ListVisitors, 1 is ListChat, 2 is
			// Configuration.
			MainActivity.tabHost.setCurrentTab(tab);
			assertEquals(labels[tab], ((TextView) main.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.title)).getText().toString());
			assertSame(screens[tab], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}

	@Test
	public void chatCenterBadgeShowsWaitingVisitorsOnChatsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.tabHost.setCurrentTab(1);
		// With the Chats tab current and two visitors waiting, run shows "2" on the Chat Center
		// tab's view. It hides the badge when the count is 0, or when Chat Center itself is
		// current.
		CheckIfExistsVisitorsOnlineWaiting.numvisitantes = 2;
		main.run();
		assertTrue(main.badge.isShown());
		assertEquals("2", main.badge.getText().toString());
		assertSame(main.getTabWidget().getChildTabViewAt(0), main.badge.getParent());
		CheckIfExistsVisitorsOnlineWaiting.numvisitantes = 0;
		main.run();
		assertFalse(main.badge.isShown());
		CheckIfExistsVisitorsOnlineWaiting.numvisitantes = 2;
		MainActivity.tabHost.setCurrentTab(0);
		main.run();
		assertFalse(main.badge.isShown());
		MainActivity.tabHost.setCurrentTab(2);
		// Leaving for tab 2 and coming back to tab 1 shows the badge again with no direct call to
		// run, so the scheduled loop does it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MainActivity.tabHost.setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(main.badge.isShown());
	}

	@Test
	public void eachScreenPollsInOneLoop() {
		Robolectric.buildActivity(MainActivity.class).setup();
		Robolectric.buildActivity(ListChat.class).setup();
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		// Over 15 seconds the counts set the rates: 15 badge logs is one per second, 3 visitor
		// logs is one per five seconds, and 5 chat logs is one per three seconds, each from one
		// loop only.
		assertEquals(15, ShadowLog.getLogsForTag("BADGE HIIIIIIIDE").size());
		assertEquals(3, ShadowLog.getLogsForTag("NUMEROVISITANTEONLINE").size());
		assertEquals(5, ShadowLog.getLogsForTag("CHECK ON GOING CHATS").size());
	}
}
