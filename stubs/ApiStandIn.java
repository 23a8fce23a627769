/*
 * Stand-in for the app's two servers, which can't be had here: the API server https://api.example/api/v1/ and the
 * video-address parser https://api.videoparser.example/parse/url, both on 127.0.0.1:443 (key store api.p12).
 * Run from the project folder, as root: java stubs/ApiStandIn.java. Users and sessions live in memory.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiStandIn {
	/** login -> {password, uid} */
	static final Map<String, String[]> users = new HashMap<>();
	/** oauth_token -> {oauth_token_secret, uid, login} */
	static final Map<String, String[]> sessions = new HashMap<>();
	static final SecureRandom random = new SecureRandom();

	public static void main(String[] args) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		keyStore.load(new FileInputStream("stubs/api.p12"), "changeit".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, "changeit".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/api/v1/", exchange -> answer(exchange, api(exchange)));
		server.createContext("/avatar.png", exchange -> send(exchange, "image/png", Files.readAllBytes(Path.of("stubs/avatar.png"))));
		server.createContext("/parse/url", exchange -> answer(exchange, parse(query(exchange).get("purl"))));
		server.start();
		System.out.println("ApiStandIn listening on 127.0.0.1:443");
	}

	static synchronized String api(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> q = query(exchange);
		switch (exchange.getRequestURI().getPath().substring("/api/v1/".length())) {
			case "Oauth/authorize":
				String login = q.getOrDefault("login", ""), password = q.getOrDefault("password", "");
				if (login.isEmpty() || password.isEmpty()) return "{\"status\":0}";
				String[] user = users.computeIfAbsent(login, name -> new String[]{password, "" + (users.size() + 1)});
				if (!user[0].equals(password)) return "{\"status\":0}";
				String token = key(), secret = key();
				sessions.put(token, new String[]{secret, user[1], login});
				return "{\"status\":1,\"oauth_token\":\"" + token + "\",\"oauth_token_secret\":\"" + secret + "\",\"uid\":" + user[1] + "}";
			case "Message/getUserInfo":
				String[] session = session(q);
				return session != null && session[1].equals(q.get("uid"))
						? "{\"status\":\"1\",\"uname\":" + quote(session[2]) + "}" : "{\"status\":\"0\"}";
			case "Channel/channel_detail":
				if (session(q) == null) return "{\"status\":0}";
				String avatar = quote("https://" + exchange.getRequestHeaders().getFirst("Host") + "/avatar.png");
				return "{\"status\":1,\"feed_list\":[" + Files.readAllLines(Path.of("stubs/posts.tsv")).stream()
						.filter(line -> !line.startsWith("#"))
						.map(line -> line.split("\t"))
						.filter(post -> post[0].equals(q.get("channel_category_id")))
						.sorted(Comparator.comparing((String[] post) -> Long.parseLong(post[2])).reversed())
						.limit(Integer.parseInt(q.getOrDefault("count", "20")))
						.map(post -> "{\"feed_id\":" + post[1] + ",\"publish_time\":" + post[2] + ",\"comment_count\":" + post[4]
								+ ",\"digg_count\":" + post[5] + ",\"content\":" + quote(post[6]) + ",\"user_info\":{\"uname\":"
								+ quote(post[3]) + ",\"avatar\":{\"avatar_middle\":" + avatar + "}}}")
						.collect(Collectors.joining(",")) + "]}";
			case "Oauth/logout":
				String[] ending = session(q);
				if (ending == null || !ending[1].equals(q.get("uid"))) return "{\"status\":0}";
				sessions.remove(q.get("oauth_token"));
				return "{\"status\":1}";
			default:
				return "{\"status\":0,\"msg\":\"unknown method\"}";
		}
	}

	/** The video address is made from the page's name: http://host/path/w_19rwlfgndx.html -> .../video/w_19rwlfgndx.mp4 */
	static String parse(String purl) {
		if (purl == null || !purl.matches("https?://[^/]+/.+")) return "{\"code\":400,\"msg\":\"purl is not a page address\"}";
		String page = URI.create(purl).getPath();
		String name = page.substring(page.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
		return "{\"code\":200,\"data\":" + quote("https://api.videoparser.example/video/" + name + ".mp4") + "}";
	}

	static String[] session(Map<String, String> q) {
		String[] session = sessions.get(q.get("oauth_token"));
		return session != null && session[0].equals(q.get("oauth_token_secret")) ? session : null;
	}

	/** The fields of the query, or of a POST's form body. */
	static Map<String, String> query(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> q = new HashMap<>();
		String raw = exchange.getRequestMethod().equals("POST")
				? new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return q;
	}

	static String key() {
		return String.format("%032x", new java.math.BigInteger(128, random));
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void answer(HttpExchange exchange, String json) throws java.io.IOException {
		send(exchange, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
