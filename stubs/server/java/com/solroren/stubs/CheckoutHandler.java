/*
 * Stand-in for the checkout licence server, which cannot be had: it knows no licence and no
 * login, so a licence check and a licence e-mail reset are always refused.
 */
package com.solroren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class CheckoutHandler implements HttpHandler {

	/** Licence checks asked so far, as the server's log would show them. */
	public static final AtomicInteger CHECKS = new AtomicInteger();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String sPath = exchange.getRequestURI().getPath();
		if (sPath.equals("/checkout/check_license.php")) {
			CHECKS.incrementAndGet();
			StandInServer.send(exchange, "NO_LICENSE");
		} else if (sPath.equals("/checkout/reset_license.php"))
			StandInServer.send(exchange, "ERR_LOGIN");
		else
			StandInServer.send(exchange, 404, "text/plain", new byte[0]);
	}
}
