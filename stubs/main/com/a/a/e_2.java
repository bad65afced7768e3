// Stand-in for the JSON library that the app names com.a.a: a JSON object, handed on to org.json.
package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class e_2 {
	private final JSONObject json;

	public e_2() {
		this(new JSONObject());
	}

	e_2(JSONObject json) {
		this.json = json;
	}

	public void a(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String a() {
		return json.toString();
	}

	public e_2 c(String key) {
		JSONObject child = json.optJSONObject(key);
		return child == null ? null : new e_2(child);
	}

	public String d(String key) {
		return json.isNull(key) ? null : json.optString(key);
	}
}
