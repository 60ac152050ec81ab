/*
 * Stand-in for the weather service, which cannot be had here: answers GET /weather?lat=&lon=
 * with the reading (current and forecasts) of the place in stubs/server/weather/readings.csv
 * nearest to the asked location.
 */
package com.solroren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Parses lat and lon with StandInServer.query, reads every line of readings.csv on each request,
 * keeps the row with the smallest squared distance, and writes its value triples as XML elements.
 */
public class WeatherHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = StandInServer.query(exchange);
		double lat, lon;
		try {
			// A missing parameter gives null, which parseDouble rejects with a
			// NullPointerException; the catch below handles it like a malformed number.
			lat = Double.parseDouble(params.get("lat"));
			lon = Double.parseDouble(params.get("lon"));
		} catch (RuntimeException e) {
			StandInServer.send(exchange, 400, "text/plain", "lat and lon wanted".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String[] nearest = null;
		double dBest = Double.MAX_VALUE;
		for (String line : Files.readAllLines(Paths.get("stubs/server/weather/readings.csv"))) {
			if (line.startsWith("#") || line.trim().isEmpty())
				continue;
			String[] v = line.split(",");
			double dLat = Double.parseDouble(v[0]) - lat;
			// The longitude gap is scaled by cos(lat) so that a degree east counts less away from
			// the equator; at lat 60 it counts half.
			double dLon = (Double.parseDouble(v[1]) - lon) * Math.cos(Math.toRadians(lat));
			// Strict less-than keeps the first of equally near rows.
			if (dLat * dLat + dLon * dLon < dBest) {
				dBest = dLat * dLat + dLon * dLon;
				nearest = v;
			}
		}
		StringBuilder xml = new StringBuilder("<weather>");
		// Columns from index 2 go in triples, the first as current and the rest as forecasts; an
		// incomplete trailing triple is dropped, and with no data rows the answer is an empty
		// weather element.
		for (int i = 2; nearest != null && i + 2 < nearest.length; i += 3)
			xml.append(i == 2 ? "<current" : "<forecast").append(" temp=\"").append(nearest[i].trim()).append("\" wind=\"")
					.append(nearest[i + 1].trim()).append("\" humidity=\"").append(nearest[i + 2].trim()).append("\"/>");
		StandInServer.send(exchange, 200, "text/xml; charset=utf-8", xml.append("</weather>").toString().getBytes(StandardCharsets.UTF_8));
	}
}
