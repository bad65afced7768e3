// Stand-in for the app-update library: the download's callback, as DownloadService.b_2.
package com.vector.update_app.service;

import java.io.File;

public class DownloadService {
	public interface b_2 {
		/** The download starts. */
		default void a() {
		}

		default void a(float progress, long total) {
		}

		default void a(long total) {
		}

		/** Done; true lets the file be installed. */
		default boolean a(File file) {
			return true;
		}

		default void a(String error) {
		}

		/** Done while the app is in front; true when the callback installs the file itself. */
		default boolean b(File file) {
			return false;
		}
	}
}
