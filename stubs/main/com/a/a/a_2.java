// Stand-in for the JSON library that the app names com.a.a: the parser, handed on to org.json.
package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

public class a_2 {
	public static e_2 b(String text) {
		try {
			return new e_2(new JSONObject(text));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
