/*
 * Exposes POST calls only, passing them unchanged to BaseApi's background request.
 */
package com.example.wzj.net;

import java.util.Map;

public class ApiClient extends BaseApi {
	public void post(String url, Map<String, String> headers, Map<String, String> params, ResponseListener listener) {
		request("POST", url, headers, params, listener);
	}
}
