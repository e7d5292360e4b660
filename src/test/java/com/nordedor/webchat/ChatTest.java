/*
 * Tests the chat screens against the chat server. ListChat lists an agent's taken chats and opens
 * one. MessageChat loads the history, polls for new visitor messages, sends, finishes and goes
 * back. Helpers call the server directly with post, acting as the visitor and as agent ana, so
 * each test builds a taken chat before opening a screen. The tests then compare the rows the
 * screen shows with what the server holds.
 */
package com.nordedor.webchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends Host {

	/** A visitor that ana has taken; returns its token. */
	static String takenChat(String name) {
		// A visitor arrives through the widget, then ana takes the chat with atendercliente, so
		// the chat counts as ana's ongoing chat.
		String token = visitor(name);
		post("atendercliente.php", "tag", "atendercliente", "usernamelogin", "ana", "token", token);
		return token;
	}

	static ActivityController<MessageChat> chatScreen(String token, String name) {
		// MessageChat reads the chat's token and visitor name from these two extras.
		Intent intent = new Intent().putExtra("TokenDoChat", token).putExtra("UsernameDoChat", name);
		return Robolectric.buildActivity(MessageChat.class, intent).setup();
	}

	static MessageChat open(String token, String name) {
		return chatScreen(token, name).get();
	}

	/** The row of ListChat that shows this chat's token, or null. */
	static View row(ListChat screen, String token) {
		ListView list = (ListView) screen.findViewById(R.id.ListViewId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((ListChat.UserRecord) list.getAdapter().getItem(i)).token.equals(token)) {
				// A null convertView makes the adapter build a fresh row, whose text views can
				// then be read.
				return list.getAdapter().getView(i, null, list);
			}
		}
		return null;
	}

	/** The conversation as shown: "who: message" a row. */
	static String shown(MessageChat chat) {
		ListView list = (ListView) chat.findViewById(R.id.ListViewId);
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Each conversation row gives the sender in username and the message in referer, plus
			// a time in HH:MM form checked below.
			rows.append(VisitorsTest.text(row, R.id.username) + ": " + VisitorsTest.text(row, R.id.referer) + "\n");
			assertTrue(VisitorsTest.text(row, R.id.hora).matches("\\d\\d:\\d\\d"));
		}
		return rows.toString();
	}

	static String received(String token) {
		// Asks the server for the chat's messages from messageid 0, to check what actually reached
		// it rather than what the screen shows.
		return post("trocademensagem.php", "tag", "receive", "token", token, "messageid", "0").toString();
	}

	@Test
	public void ongoingChatOpensItsConversation() throws Exception {
		String token = takenChat("Fabio");
		ListChat screen = Robolectric.buildActivity(ListChat.class).setup().get();
		waitFor(() -> row(screen, token) != null);
		String other = takenChat("Gil");
		// The count is reset to -1 before screen.run, so that the second chat, Gil, appears in the
		// list the test then waits for.
		CheckMyOnGoingChats.numChatsIstate2 = -1;
		screen.run();
		waitFor(() -> row(screen, other) != null);
		View row = row(screen, token);
		assertEquals("Fabio", VisitorsTest.text(row, R.id.username));
		assertEquals("Token: " + token, VisitorsTest.text(row, R.id.token));
		// Clicking a row must start MessageChat with that row's token and visitor name as extras.
		row.performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageChat.class.getName(), started.getComponent().getClassName());
		assertEquals(token, started.getStringExtra("TokenDoChat"));
		assertEquals("Fabio", started.getStringExtra("UsernameDoChat"));
	}

	@Test
	public void conversationLoadsHistoryThenOnlyNewVisitorMessages() throws Exception {
		String token = takenChat("Gina");
		post("visitante.php", "tag", "mensagem", "token", token, "msg", "Oi");
		post("trocademensagem.php", "tag", "send", "agentid", "ana", "token", token, "msg", "Olá, Gina");
		MessageChat chat = open(token, "Gina");
		assertEquals("Gina", ((TextView) chat.findViewById(R.id.tvListChat)).getText().toString());
		// History shows both sides in order: the visitor as "Cliente" and the agent as
		// "Atendente".
		waitFor(() -> shown(chat).equals("Cliente: Oi\nAtendente: Olá, Gina\n"));

		post("trocademensagem.php", "tag", "send", "agentid", "ana", "token", token, "msg", "Em que posso ajudar?");
		post("visitante.php", "tag", "mensagem", "token", token, "msg", "Quero um orçamento");
		// After the history, a poll adds only visitor messages. The agent message posted straight
		// to the server ("Em que posso ajudar?") stays hidden, while "Quero um orçamento" is
		// appended.
		chat.run();
		waitFor(() -> shown(chat).equals("Cliente: Oi\nAtendente: Olá, Gina\nCliente: Quero um orçamento\n"));
	}

	@Test
	public void conversationPollsInOneLoopUntilClosed() {
		ActivityController<MessageChat> screen = chatScreen(takenChat("Kai"), "Kai");
		// After a pause and resume, five seconds of looper time must log the chat poll tag exactly
		// once, so resuming does not add a second loop. After destroy, no task may be left
		// scheduled.
		screen.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, ShadowLog.getLogsForTag("Rodando RUN do CHAT").size());
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void sentMessageShowsAtOnceAndARefusedOneShowsTheToast() throws Exception {
		String token = takenChat("Hugo");
		MessageChat chat = open(token, "Hugo");
		EditText field = (EditText) chat.findViewById(R.id.etMessage);
		field.setText("Bom dia");
		chat.findViewById(R.id.btnSend).performClick();
		// The sent message shows before the server answers, and the field is cleared at once.
		assertEquals("Atendente: Bom dia\n", shown(chat));
		assertEquals("", field.getText().toString());
		waitFor(() -> received(token).contains("Bom dia"));

		// Once the server has finished the chat, a send is refused: the failure toast shows and
		// the text never reaches the server.
		post("finalizaAtendimento.php", "tag", "finaliza", "token", token);
		field.setText("Ainda aí?");
		chat.findViewById(R.id.btnSend).performClick();
		waitFor(() -> "Não foi possível enviar a mensagem ao servidor.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(received(token).contains("Ainda"));
	}

	@Test
	public void finishingClosesTheScreenAndLeavesTheAgentsList() throws Exception {
		String token = takenChat("Iris");
		MessageChat chat = open(token, "Iris");
		chat.findViewById(R.id.btnFinalizar).performClick();
		// Confirming the dialog's positive button must close the screen and remove the chat from
		// ana's list on the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> chat.isFinishing());
		assertFalse(post("listviewchat.php", "tag", "listChats", "agentid", "ana").toString().contains(token));

		MessageChat other = open(takenChat("Joao"), "Joao");
		// Voltar finishes the screen at once, without waiting for any thread.
		other.findViewById(R.id.btnVoltar).performClick();
		assertTrue(other.isFinishing());
	}
}
