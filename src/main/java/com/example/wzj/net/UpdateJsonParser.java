/*
 * Serves the update library's HttpManager through BaseApi: fetch returns a check's response text,
 * and download streams a file to disk while reporting progress.
 */
package com.example.wzj.net;

import com.vector.update_app.HttpManager;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/** 升级库的网络接口：检查版本与下载安装包 */
public class UpdateJsonParser extends BaseApi implements HttpManager {
	@Override
	public String fetch(String url, Map<String, String> params, boolean post) throws IOException {
		return read(open(post ? "POST" : "GET", url, null, params));
	}

	@Override
	public void download(String url, File file, DownloadService.b_2 progress) throws IOException {
		HttpURLConnection connection = open("GET", url, null, null);
		// getContentLengthLong is -1 when the server sends no length, and it is reported before
		// any bytes arrive.
		long total = connection.getContentLengthLong();
		progress.a(total);
		try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			long done = 0;
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
				done += n;
				// The fraction counts the bytes so far: 10000 of 20000 gives 0.5.
				progress.a((float) done / total, total);
			}
		}
	}
}
