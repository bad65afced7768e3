// Stand-in for the app-update library: the HTTP interface that the app implements for it.
package com.vector.update_app;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public interface HttpManager {
	/** Asks url with params (GET, or POST when post) and gives the answer's text. */
	String fetch(String url, Map<String, String> params, boolean post) throws IOException;

	/** Downloads url into file, telling progress its size a(long) and progress a(float, long). */
	void download(String url, File file, DownloadService.b_2 progress) throws IOException;
}
