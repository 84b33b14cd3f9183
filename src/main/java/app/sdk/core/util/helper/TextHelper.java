package app.sdk.core.util.helper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TextHelper {

	/**
	 * URL-encodes the text as UTF-8; null gives "".
	 */
	public static String encode(String text) {
		if (text == null)
			return "";
		try {
			// Form encoding: a space becomes '+', e.g. "a b" gives "a+b".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported.
			throw new IllegalStateException(e);
		}
	}
}
