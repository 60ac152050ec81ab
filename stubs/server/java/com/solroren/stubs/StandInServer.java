/*
 * Stand-in for the outside servers the app talks to, which cannot be had here: one HTTP server
 * on 127.0.0.1 (test scope). Each part (checkout licence server, updates server, weather
 * service, Twitter API) is a handler of its own, registered in start().
 */
package com.solroren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class StandInServer {

	/** The port that the updates_url resource and the weather URL name. */
	public static final int PORT = 18089;
	public static final String HOST = "127.0.0.1:" + PORT;

	private static HttpServer sServer;

	/**
	 * Starts the server; later calls do nothing. A test class in another Robolectric sandbox has
	 * its own copy of this class: the copy that calls start() takes the port over.
	 */
	public static synchronized void start() throws IOException {
		Object running = System.getProperties().get(StandInServer.class.getName());
		if (sServer != null && running == sServer)
			return;
		if (running != null)
			((HttpServer) running).stop(0);
		sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		sServer.createContext("/twitter/", new TwitterHandler());
		sServer.createContext("/weather", new WeatherHandler());
		sServer.createContext("/updates", new UpdatesHandler());
		sServer.createContext("/checkout/", new CheckoutHandler());
		sServer.start();
		System.getProperties().put(StandInServer.class.getName(), sServer);
	}

	/** The query's parameters, decoded. */
	public static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String sQuery = exchange.getRequestURI().getRawQuery();
		if (sQuery != null)
			for (String pair : sQuery.split("&")) {
				int n = pair.indexOf('=');
				if (n > 0)
					params.put(URLDecoder.decode(pair.substring(0, n), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(n + 1), StandardCharsets.UTF_8));
			}
		return params;
	}

	public static void send(HttpExchange exchange, int nStatus, String sType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", sType);
		exchange.sendResponseHeaders(nStatus, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void send(HttpExchange exchange, String sText) throws IOException {
		send(exchange, 200, "text/plain; charset=utf-8", sText.getBytes(StandardCharsets.UTF_8));
	}
}
