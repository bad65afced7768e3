// Stand-in for the app-update library: the update check's callback.
package com.vector.update_app;

public abstract class e {
	/** Parses the server's answer into a release. */
	protected abstract c a(String json);

	/** A newer release was found. */
	public abstract void a(c release, d manager);

	/** No newer release, or the check failed. */
	public abstract void b(String error);

	/** Before the request. */
	public abstract void a();

	/** After the request. */
	public abstract void b();
}
