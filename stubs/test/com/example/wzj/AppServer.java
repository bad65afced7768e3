// Stand-in for the app's server, on a free loopback port: the update check, the release's file and the step sync.
package com.example.wzj;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;

public class AppServer {
	public final String url;
	/** The latest release's version, or null for none. */
	public volatile String version;
	/** The latest release's file, or null when it can't be had. */
	public volatile byte[] file;
	/** The last step synced under each XPS-Token. */
	public final Map<String, String> steps = new ConcurrentHashMap<>();

	public AppServer() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/Mobile/version/latest", exchange -> answer(exchange, HttpURLConnection.HTTP_OK, (version == null ? "{\"data\":null}"
				: String.format("{\"data\":{\"fdcVersion\":\"%s\",\"fdcUrl\":\"%s/release/app.apk\",\"fdcRemark\":\"修复已知问题\","
						+ "\"fdcSize\":\"%dB\",\"fdlUpdate\":\"0\"}}", version, url, file == null ? 0 : file.length)).getBytes("UTF-8")));
		server.createContext("/release/", exchange -> answer(exchange, file == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, file == null ? new byte[0] : file));
		server.createContext("/mobile/running/sync", exchange -> {
			String step = null;
			for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
				String[] field = pair.split("=", 2);
				if (field[0].equals("step")) {
					step = URLDecoder.decode(field[1], "UTF-8");
				}
			}
			steps.put(exchange.getRequestHeaders().getFirst("XPS-Token"), step);
			answer(exchange, HttpURLConnection.HTTP_OK, "{\"code\":0}".getBytes("UTF-8"));
		});
		server.start();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
