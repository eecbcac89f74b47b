/*
 * Stand-in for the Twitter API in runs and tests: a local HTTP server on 127.0.0.1 serving the
 * endpoints twitter4j 3.0.6 reaches for an OAuth login and a follow. The authorize page signs in
 * one local account (USER) and sends the browser on to the callback registered with the request
 * token; friendships/create records who follows whom. start() points twitter4j at it through its
 * own system properties. twitter4j keeps the first configuration it reads for its tokens'
 * authorization URL (ConfigurationContext), so one stand-in serves the whole JVM.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterApiStandIn {

	/** The account the authorize page signs in. */
	public static final String USER = "stand_in_user";

	/** Follows made, each as "follower>followed". */
	public final List<String> follows = new CopyOnWriteArrayList<String>();

	private static TwitterApiStandIn sRunning;

	private final HttpServer mServer;
	private final SecureRandom mRandom = new SecureRandom();
	/** Request token -> {secret, callback, verifier}. */
	private final Map<String, String[]> mRequestTokens = new HashMap<String, String[]>();
	/** Access token -> {secret, screen name}. */
	private final Map<String, String[]> mAccessTokens = new HashMap<String, String[]>();
	private final Map<String, Long> mUserIds = new HashMap<String, Long>();

	private TwitterApiStandIn() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts the stand-in on a free port, if not yet running, and sets twitter4j's endpoint properties to it. */
	public static synchronized TwitterApiStandIn start() throws IOException {
		if (sRunning != null)
			return sRunning;
		TwitterApiStandIn api = sRunning = new TwitterApiStandIn();
		String base = "http://127.0.0.1:" + api.mServer.getAddress().getPort() + "/";
		System.setProperty("twitter4j.restBaseURL", base + "1.1/");
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "oauth/access_token");
		return api;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), p);
		try (InputStream in = ex.getRequestBody()) {
			decode(new String(in.readAllBytes(), StandardCharsets.UTF_8), p);
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth != null) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
			while (m.find())
				p.put(m.group(1), URLDecoder.decode(m.group(2), "UTF-8"));
		}
		String path = ex.getRequestURI().getPath(), token = p.get("oauth_token");
		String[] request = token == null ? null : mRequestTokens.get(token);
		if (path.equals("/oauth/request_token") && p.containsKey("oauth_consumer_key")
				&& p.containsKey("oauth_callback")) {
			String newToken = random(), secret = random();
			mRequestTokens.put(newToken, new String[] {secret, p.get("oauth_callback"), null});
			send(ex, 200, "oauth_token=" + newToken + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && request != null) {
			request[2] = random();
			String callback = request[1] + (request[1].contains("?") ? "&" : "?") + "oauth_token="
					+ URLEncoder.encode(token, "UTF-8") + "&oauth_verifier=" + request[2];
			ex.getResponseHeaders().set("Location", callback);
			send(ex, 302, "<a href=\"" + callback + "\">Continue</a>");
		} else if (path.equals("/oauth/access_token") && request != null && request[2] != null
				&& request[2].equals(p.get("oauth_verifier"))) {
			mRequestTokens.remove(token);
			String newToken = random(), secret = random();
			mAccessTokens.put(newToken, new String[] {secret, USER});
			send(ex, 200, "oauth_token=" + newToken + "&oauth_token_secret=" + secret
					+ "&user_id=" + id(USER) + "&screen_name=" + USER);
		} else if (path.equals("/1.1/friendships/create.json") && mAccessTokens.containsKey(token)
				&& p.containsKey("screen_name")) {
			String name = p.get("screen_name");
			follows.add(mAccessTokens.get(token)[1] + ">" + name);
			send(ex, 200, "{\"id\":" + id(name) + ",\"id_str\":\"" + id(name) + "\",\"name\":\"" + name
					+ "\",\"screen_name\":\"" + name + "\",\"following\":true}");
		} else {
			send(ex, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token\"}]}");
		}
	}

	private static void decode(String query, Map<String, String> into) throws IOException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private long id(String screenName) {
		if (!mUserIds.containsKey(screenName))
			mUserIds.put(screenName, 1000L + mUserIds.size());
		return mUserIds.get(screenName);
	}

	private String random() {
		return new BigInteger(160, mRandom).toString(36);
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
