/*
 * Sends HTTP requests with HttpURLConnection and returns bodies as text. open encodes the
 * parameters, sends the request and rejects error statuses, and read drains the body. request runs
 * both on a new thread, so ResponseListener callbacks arrive on that thread, not the caller's.
 */
package com.example.wzj.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class BaseApi {
	public interface ResponseListener {
		void onSuccess(String response);

		void onFailure(String message);
	}

	/** 发出请求（POST 时参数以表单提交，否则拼在 URL 后），返回已成功应答的连接 */
	protected HttpURLConnection open(String method, String url, Map<String, String> headers, Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// Pairs are joined with & after the first, each side URL-encoded: {a=1, b=x y}
				// gives a=1&b=x+y, in the map's iteration order.
				form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(param.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		}
		boolean post = "POST".equals(method);
		if (!post && form.length() > 0) {
			// Non-POST methods carry the form as the query, appended after & when the URL already
			// has one.
			url += (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (post) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
		}
		// getResponseCode sends the request if needed, and any status of 400 or more becomes an
		// IOException naming the status and the URL.
		if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
			throw new IOException("HTTP " + connection.getResponseCode() + ": " + url);
		}
		return connection;
	}

	protected String read(HttpURLConnection connection) throws IOException {
		try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
			// The \A delimiter makes the whole body one token; an empty body has none and gives
			// "".
			return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
		}
	}

	/** 在后台线程中请求，应答文本交给 listener */
	protected void request(final String method, final String url, final Map<String, String> headers,
			final Map<String, String> params, final ResponseListener listener) {
		new Thread(() -> {
			String response;
			try {
				response = read(open(method, url, headers, params));
			} catch (IOException e) {
				listener.onFailure(e.toString());
				return;
			}
			listener.onSuccess(response);
		}).start();
	}
}
