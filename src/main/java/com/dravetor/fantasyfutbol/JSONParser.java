/*
 * Builds one form-encoded string from the parameters. For POST it sends the string as the body;
 * for any other method it appends it to the URL. It then reads the whole answer into memory and
 * parses it as one JSON object. A failed connection, an error status or text that is not a JSON
 * object reaches the caller as an exception.
 */
package com.dravetor.fantasyfutbol;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request to the server and parses its answer as JSON. POST sends the parameters
 * form-encoded in the body, GET as the query string.
 */
public class JSONParser {

	public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (query.length() > 0) query.append('&');
			query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
		}
		boolean post = method.equals("POST");
		// For GET the query joins with "&" when the URL already has a "?", so "a?x=1" becomes
		// "a?x=1&model=...".
		HttpURLConnection con = (HttpURLConnection) new URL(post ? url : url + (url.contains("?") ? "&" : "?") + query).openConnection();
		con.setRequestMethod(method);
		if (post) {
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
		in.close();
		return new JSONObject(body.toString("UTF-8"));
	}
}
