// Stand-in for the app-update library: the manager that checks the update URL and downloads the release.
package com.vector.update_app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.Map;

public class d {
	private final a_2 settings;
	private c release;

	private d(a_2 settings) {
		this.settings = settings;
	}

	/** Asks the update URL; a newer release reaches callback.a(c, d), anything else callback.b(String). */
	public void a(final e callback) {
		callback.a();
		new Thread(() -> {
			try {
				c found = callback.a(settings.http.fetch(settings.url, settings.params, settings.post));
				settings.activity.runOnUiThread(() -> {
					callback.b();
					release = found;
					if ("Yes".equals(found.getUpdate())) {
						callback.a(found, this);
					} else {
						callback.b("no newer version");
					}
				});
			} catch (Exception ex) {
				settings.activity.runOnUiThread(() -> {
					callback.b();
					callback.b(ex.toString());
				});
			}
		}).start();
	}

	/** Downloads the release into the target path, then hands it to the installer. */
	public void a(final DownloadService.b_2 callback) {
		final Activity activity = settings.activity;
		String url = release.getUrl();
		final File file = new File(settings.targetPath, url.substring(url.lastIndexOf('/') + 1));
		callback.a();
		// Unlike the library, which downloads through its DownloadService, this stub downloads on
		// a plain thread and hands each progress report to the callback on the UI thread.
		new Thread(() -> {
			try {
				settings.http.download(url, file, new DownloadService.b_2() {
					@Override
					public void a(long total) {
						activity.runOnUiThread(() -> callback.a(total));
					}

					@Override
					public void a(float progress, long total) {
						activity.runOnUiThread(() -> callback.a(progress, total));
					}
				});
				activity.runOnUiThread(() -> {
					if (callback.a(file) && !callback.b(file)) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW)
								.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				});
			} catch (Exception ex) {
				activity.runOnUiThread(() -> callback.a(ex.toString()));
			}
		}).start();
	}

	/** Downloads and installs with no progress shown. */
	public void c() {
		a(new DownloadService.b_2() {
		});
	}

	public static class a_2 {
		private Activity activity;
		private HttpManager http;
		private String url;
		private boolean post;
		private Map<String, String> params;
		private String targetPath;

		public a_2 a(Activity activity) {
			this.activity = activity;
			return this;
		}

		public a_2 a(HttpManager http) {
			this.http = http;
			return this;
		}

		public a_2 c(String url) {
			this.url = url;
			return this;
		}

		public a_2 a(boolean post) {
			this.post = post;
			return this;
		}

		public a_2 a(Map<String, String> params) {
			this.params = params;
			return this;
		}

		public a_2 a(String targetPath) {
			this.targetPath = targetPath;
			return this;
		}

		public d l() {
			return new d(this);
		}
	}
}
