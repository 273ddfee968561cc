/*
 * Takes the part between '?' and any '#', splits it on '&' and decodes each name and value with
 * Uri.decode; a URL with no '?' gives an empty map.
 */
package com.belravex.player.async;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** The query parameters of a URL. */
public class UrlParams {

	/** Name to decoded value; a name without "=" maps to "". */
	public static Map<String, String> parseQuery(String url) {
		Map<String, String> params = new HashMap<String, String>();
		int q = url.indexOf('?');
		if (q < 0) {
			return params;
		}
		int hash = url.indexOf('#', q);
		String query = hash < 0 ? url.substring(q + 1) : url.substring(q + 1, hash);
		for (String pair : query.split("&")) {
			// Skips the empty pieces left by "&&" or a trailing '&'.
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			// A repeated name keeps its last value, since put overwrites.
			params.put(Uri.decode(name), Uri.decode(value));
		}
		return params;
	}
}
