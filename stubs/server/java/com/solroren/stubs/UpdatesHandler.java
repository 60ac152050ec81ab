/*
 * Stand-in for the maker's updates server, which cannot be had: answers from the folder
 * stubs/server/updates (newer updates_N.xml files for data_ver, a newer .apk for pkg_ver, else
 * PF_REQ_NO_MORE_UPDATE), serves those files, and for rate sync applies the sent id-rate pairs to
 * its counts (rates.txt; a new group starts at 0-0) and answers likes-dislikes for groups 1..n.
 */
package com.solroren.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class UpdatesHandler implements HttpHandler {

	private static final File DIR = new File("stubs/server/updates");
	private static int[][] sCounts;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String sPath = exchange.getRequestURI().getPath();
		if (sPath.startsWith("/updates/")) {
			File file = new File(DIR, sPath.substring(9));
			if (file.isFile())
				StandInServer.send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			else
				StandInServer.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> q = StandInServer.query(exchange);
		String sReq = q.get("req");
		if ("4".equals(sReq)) {
			StandInServer.send(exchange, sync(q.get("rates")));
			return;
		}
		StringBuilder sb = new StringBuilder();
		String[] names = DIR.list();
		Arrays.sort(names);
		for (String name : names) {
			boolean bNewer;
			if ("2".equals(sReq) && name.matches("updates_\\d+\\.xml"))
				bNewer = Integer.parseInt(name.replaceAll("\\D", "")) > Integer.parseInt(q.get("data_ver"));
			else if ("1".equals(sReq) && name.endsWith(".apk"))
				bNewer = newer(name.substring(name.lastIndexOf('-') + 1, name.length() - 4), q.get("pkg_ver"));
			else
				continue;
			if (bNewer)
				sb.append(sb.length() > 0 ? ";" : "").append("http://").append(StandInServer.HOST).append("/updates/").append(name);
		}
		StandInServer.send(exchange, sb.length() > 0 ? sb.toString()
				: "1".equals(sReq) || "2".equals(sReq) ? "PF_REQ_NO_MORE_UPDATE" : "PF_REQ_UNSUPPORTED_REQUEST");
	}

	private static boolean newer(String sVer, String sOld) {
		String[] a = sVer.split("\\."), b = (sOld == null ? "" : sOld).split("\\.");
		for (int i = 0; i < a.length; i++) {
			int n = Integer.parseInt(a[i]) - (i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0);
			if (n != 0)
				return n > 0;
		}
		return false;
	}

	/** Buffered rates: 1 like, 2 like instead of dislike, 3 dislike, 4 dislike instead of like. */
	private static synchronized String sync(String sRates) throws IOException {
		if (sCounts == null) {
			String[] s = new String(Files.readAllBytes(new File(DIR, "rates.txt").toPath())).trim().split(",");
			sCounts = new int[s.length][];
			for (int i = 0; i < s.length; i++)
				sCounts[i] = new int[] { Integer.parseInt(s[i].split("-")[0]), Integer.parseInt(s[i].split("-")[1]) };
		}
		if (sRates != null)
			for (String pair : sRates.split(",")) {
				int nId = Integer.parseInt(pair.split("-")[0]);
				// A group the server has not seen yet starts at 0 likes, 0 dislikes.
				for (int i = sCounts.length; i < nId; i++) {
					sCounts = Arrays.copyOf(sCounts, i + 1);
					sCounts[i] = new int[2];
				}
				int[] c = sCounts[nId - 1];
				int nRate = Integer.parseInt(pair.split("-")[1]);
				c[0] += nRate == 1 || nRate == 2 ? 1 : nRate == 4 ? -1 : 0;
				c[1] += nRate == 3 || nRate == 4 ? 1 : nRate == 2 ? -1 : 0;
			}
		StringBuilder sb = new StringBuilder();
		for (int[] c : sCounts)
			sb.append(sb.length() > 0 ? "," : "").append(c[0]).append('-').append(c[1]);
		return sb.toString();
	}
}
