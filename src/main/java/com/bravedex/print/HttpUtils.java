package com.bravedex.print;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * GETs the url asking for JSON; throws when the connection fails or the status is an error.
	 */
	public static HttpRespons doGetJson(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Accept", "application/json");
		// getInputStream throws IOException on a 4xx or 5xx status, so an error body never reaches
		// the caller.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			HttpRespons res = new HttpRespons();
			// Always UTF-8, whatever charset the Content-Type names.
			res.content = new String(body.toByteArray(), "UTF-8");
			return res;
		} finally {
			conn.disconnect();
		}
	}
}
