package com.nordedor.webchat;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class JSONArray {

	public static JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		return new JSONParser().getJSONFromUrl(url, params);
	}
}
