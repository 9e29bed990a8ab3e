package app.util2;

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

	/** True when the text holds a web address. */
	public static boolean containsUrl(String text) {
		return text != null && android.util.Patterns.WEB_URL.matcher(text).find();
	}
}
