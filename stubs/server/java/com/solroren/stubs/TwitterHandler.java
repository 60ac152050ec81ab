/*
 * Stand-in for the Twitter API, which cannot be had here (under /twitter/): OAuth 1.0a request
 * and access tokens, an authorize page that approves at once and sends the browser to the
 * callback, account settings and status update (REST base /twitter/1/).
 */
package com.solroren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterHandler implements HttpHandler {

	public static final String REQUEST_TOKEN = "req-token", VERIFIER = "verifier-1", ACCESS_TOKEN = "1-acc-token";
	private static final Pattern CALLBACK = Pattern.compile("oauth_callback=\"([^\"]*)\"");

	/** The text of the last status update. */
	public static volatile String sLastStatus;
	private static volatile String sCallback;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String sPath = exchange.getRequestURI().getPath().substring("/twitter/".length());
		String sAuth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
		if (sPath.equals("oauth/request_token")) {
			Matcher m = CALLBACK.matcher(sAuth);
			sCallback = m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : "oob";
			StandInServer.send(exchange, "oauth_token=" + REQUEST_TOKEN + "&oauth_token_secret=req-secret&oauth_callback_confirmed=true");
		} else if (sPath.equals("oauth/authorize")) {
			exchange.getResponseHeaders().set("Location", sCallback + "?oauth_token="
					+ StandInServer.query(exchange).get("oauth_token") + "&oauth_verifier=" + VERIFIER);
			StandInServer.send(exchange, 302, "text/plain", new byte[0]);
		} else if (sPath.equals("oauth/access_token") && sAuth.contains("oauth_token=\"" + REQUEST_TOKEN + "\"")
				&& sAuth.contains("oauth_verifier=\"" + VERIFIER + "\"")) {
			StandInServer.send(exchange, "oauth_token=" + ACCESS_TOKEN + "&oauth_token_secret=acc-secret&user_id=1&screen_name=reader");
		} else if (!sAuth.contains("oauth_token=\"" + ACCESS_TOKEN + "\"")) {
			json(exchange, 401, "{\"error\":\"Could not authenticate you.\"}");
		} else if (sPath.equals("1/account/settings.json")) {
			json(exchange, 200, "{\"sleep_time\":{\"enabled\":false,\"start_time\":null,\"end_time\":null},"
					+ "\"trend_location\":[],\"geo_enabled\":false}");
		} else if (sPath.equals("1/statuses/update.json")) {
			String sStatus = "";
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
				if (pair.startsWith("status="))
					sStatus = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
			sLastStatus = sStatus;
			// The reply always carries id 1 and a fixed creation time, whereas Twitter gives each
			// new status its own id and the time it was posted.
			json(exchange, 200, "{\"id\":1,\"created_at\":\"Wed Dec 16 19:10:42 +0000 2026\",\"source\":\"web\",\"text\":\""
					+ sStatus.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\t", "\\t")
					+ "\",\"truncated\":false,\"favorited\":false,\"retweeted\":false,\"user\":{\"id\":1,\"screen_name\":\"reader\"}}");
		} else {
			StandInServer.send(exchange, 404, "text/plain", new byte[0]);
		}
	}

	private static void json(HttpExchange exchange, int nStatus, String sJson) throws IOException {
		StandInServer.send(exchange, nStatus, "application/json; charset=utf-8", sJson.getBytes(StandardCharsets.UTF_8));
	}
}
