package app.util2;

import android.util.Patterns;

public abstract class UrlUtils {
	public static String resolveUrl(String baseUrl, String url) {
		if ( baseUrl == null ) {
			return url;
		}

		// Any url starting with "http" is returned unchanged; url must not be null.
		if(url.startsWith("http")) {
			return url;
		}

		if ( !url.startsWith("/") ) {
			url = '/'+url;
		}

		int n = baseUrl.indexOf('/',8);

		if(n > -1) {
			url = baseUrl.substring(0, n) + url;
		} else {
			url = baseUrl + url;
		}

		return url;
	}

	/** Whether the text holds a web address anywhere (a message with a link is sent as a URL message). */
	public static boolean containsUrl(String text) {
		return text != null && Patterns.WEB_URL.matcher(text).find();
	}
}
