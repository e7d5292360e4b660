/*
 * Chat server stand-in: a small in-memory replacement for the chat server, which can't be had here.
 * It serves the PHP API that the app calls (/wc/{siteid}/android/apiphp/*.php) and the visitor's
 * side of the website's widget (/wc/{siteid}/visitante.php: tag=chegada userName, referer -> ltoken;
 * tag=mensagem token, msg). POST form fields in, JSON out, "success" 1 or 0. It answers on http
 * port 80 and, given -Dchatserver.keystore (PKCS12, password changeit), on https port 443.
 * Agents are given at its start as site:login:password.
 */
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ChatServer implements HttpHandler {

	/** A visitor's chat: waiting while agent is null, ongoing once taken, then finished. */
	static class Chat {
		String userName, referer, agent;
		boolean finished;
		List<Object[]> messages = new ArrayList<Object[]>(); // messageid, agentId, tmessage
	}

	private final Map<String, String> passwords = new LinkedHashMap<String, String>(); // site/login
	private final Map<String, String> pushkeys = new HashMap<String, String>();
	private final Map<String, Chat> chats = new LinkedHashMap<String, Chat>(); // site/ltoken
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private int lastMessageId;

	public static void main(String[] args) throws Exception {
		start(args);
	}

	public static ChatServer start(String... agents) throws Exception {
		ChatServer server = new ChatServer();
		for (String agent : agents) {
			String[] a = agent.split(":", 3);
			server.passwords.put(a[0] + "/" + a[1], a[2]);
		}
		server.listen(HttpServer.create(new InetSocketAddress(80), 0));
		String keystore = System.getProperty("chatserver.keystore");
		if (keystore != null) {
			char[] pass = "changeit".toCharArray();
			KeyStore store = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(keystore);
			store.load(in, pass);
			in.close();
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(keys.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			server.listen(https);
		}
		return server;
	}

	private void listen(HttpServer server) {
		server.createContext("/wc/", this);
		server.start();
		servers.add(server);
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/"); // "", wc, site, ..., file
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		byte[] reply = path.length < 4 ? new byte[0] : answer(path[2], path[path.length - 1], form).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(reply.length == 0 ? 404 : 200, reply.length == 0 ? -1 : reply.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private String answer(String site, String file, Map<String, String> f) {
		String agent = site + "/" + (f.containsKey("agentid") ? f.get("agentid") : f.containsKey("usernamelogin") ? f.get("usernamelogin") : f.get("login"));
		Chat chat = chats.get(site + "/" + f.get("token"));
		boolean ongoing = chat != null && agent.equals(chat.agent) && !chat.finished; // that agent's chat
		switch (file + " " + f.get("tag")) {
		case "index.php login":
			return success(passwords.containsKey(agent) && passwords.get(agent).equals(f.get("password")));
		case "logout.php logout":
			return success(passwords.containsKey(agent));
		case "savepushkey.php savepushkey":
			if (passwords.containsKey(agent)) {
				pushkeys.put(agent, f.get("pushkey"));
			}
			return success(passwords.containsKey(agent));
		case "listviewvisitors.php listnewvisitors":
			return visitantes(site, null);
		case "listviewchat.php listChats":
			return visitantes(site, agent);
		case "atendercliente.php atendercliente":
			if (chat != null && chat.agent == null && !chat.finished && passwords.containsKey(agent)) {
				chat.agent = agent;
				return success(true);
			}
			return success(false);
		case "trocademensagem.php send":
			if (ongoing) {
				chat.messages.add(new Object[] { ++lastMessageId, new ArrayList<String>(passwords.keySet()).indexOf(agent) + 1, f.get("msg") });
			}
			return success(ongoing);
		case "trocademensagem.php receive":
			if (chat == null) {
				return success(false);
			}
			StringBuilder conversa = new StringBuilder();
			for (Object[] m : chat.messages) {
				if ((Integer) m[0] > Integer.parseInt(f.get("messageid"))) {
					conversa.append(conversa.length() == 0 ? "" : ",").append("{\"messageid\":" + m[0] + ",\"agentId\":" + m[1] + ",\"tmessage\":" + quote((String) m[2]) + "}");
				}
			}
			return "{\"success\":1,\"conversa\":[" + conversa + "]}";
		case "finalizaAtendimento.php finaliza":
			if (chat != null) {
				chat.finished = true;
			}
			return success(chat != null);
		case "visitante.php chegada":
			String token = UUID.randomUUID().toString().substring(0, 8);
			Chat novo = new Chat();
			novo.userName = f.get("userName");
			novo.referer = f.get("referer");
			chats.put(site + "/" + token, novo);
			return "{\"success\":1,\"ltoken\":" + quote(token) + "}";
		case "visitante.php mensagem":
			if (chat != null && !chat.finished) {
				chat.messages.add(new Object[] { ++lastMessageId, 0, f.get("msg") });
			}
			return success(chat != null && !chat.finished);
		}
		return success(false);
	}

	/** The site's waiting visitors (agent null) or that agent's ongoing chats. */
	private String visitantes(String site, String agent) {
		StringBuilder list = new StringBuilder();
		for (Map.Entry<String, Chat> e : chats.entrySet()) {
			Chat c = e.getValue();
			if (e.getKey().startsWith(site + "/") && !c.finished && (agent == null ? c.agent == null : agent.equals(c.agent))) {
				list.append(list.length() == 0 ? "" : ",").append("{\"userName\":" + quote(c.userName) + ",\"referer\":" + quote(c.referer)
						+ ",\"ltoken\":" + quote(e.getKey().substring(site.length() + 1)) + "}");
			}
		}
		return "{\"success\":1,\"visitantes\":[" + list + "]}";
	}

	private static String success(boolean ok) {
		return "{\"success\":" + (ok ? 1 : 0) + "}";
	}

	private static String quote(String s) {
		StringBuilder q = new StringBuilder("\"");
		for (char c : String.valueOf(s).toCharArray()) {
			q.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return q.append('"').toString();
	}
}
