// Stand-in for the app-update library: a release as the update check found it.
package com.vector.update_app;

public class c {
	private String update;
	private String version;
	private String url;
	private String remark;
	private String size;
	private boolean forced;

	public c b(String update) {
		this.update = update;
		return this;
	}

	public c c(String version) {
		this.version = version;
		return this;
	}

	public c d(String url) {
		this.url = url;
		return this;
	}

	public c e(String remark) {
		this.remark = remark;
		return this;
	}

	public c g(String size) {
		this.size = size;
		return this;
	}

	public c b(boolean forced) {
		this.forced = forced;
		return this;
	}

	/** "Yes" when the release is newer than the app */
	public String getUpdate() {
		return update;
	}

	public String f() {
		return version;
	}

	public String h() {
		return remark;
	}

	public String getUrl() {
		return url;
	}

	public String k() {
		return size;
	}
}
