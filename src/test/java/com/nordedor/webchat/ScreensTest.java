/*
 * Light checks of three screens and one call. Messages starts with two sample lines and appends
 * the typed text on send. Welcome and MonitoringVisitors open with their layouts. savePushKey is
 * accepted only for an agent the server knows.
 */
package com.nordedor.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends Host {

	@Test
	public void messagesShowsTwoSampleLinesAndSendAppendsTheText() {
		Messages screen = Robolectric.buildActivity(Messages.class).setup().get();
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.ListViewMessage)).getAdapter();
		assertEquals(2, adapter.getCount());
		assertEquals("Em que posso ajudá-lo?", adapter.getItem(0));
		((EditText) screen.findViewById(R.id.etMessage)).setText("Nova linha");
		screen.findViewById(R.id.btnSend).performClick();
		// The two sample lines plus the sent one: the count goes from 2 to 3, and the new text
		// sits at index 2.
		assertEquals(3, adapter.getCount());
		assertEquals("Nova linha", adapter.getItem(2));
	}

	@Test
	public void welcomeAndMonitoringOpenWithTheirLayouts() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		assertNotNull(welcome.findViewById(R.id.tvPushKey));
		assertNotNull(welcome.findViewById(R.id.btnPushKey));
		assertNotNull(welcome.findViewById(R.id.btnProsseguir));
		MonitoringVisitors monitoring = Robolectric.buildActivity(MonitoringVisitors.class).setup().get();
		assertNotNull(shadowOf(monitoring).getContentView());
	}

	@Test
	public void savePushKeyIsTakenForAKnownAgentOnly() throws Exception {
		// Ana is one of Host's agents and "ninguem" is not, so the answers are 1 and 0.
		assertEquals(1, new UserFunctions().savePushKey("ana", "chave-ana").getInt("success"));
		assertEquals(0, new UserFunctions().savePushKey("ninguem", "chave").getInt("success"));
	}
}
