/*
 * Stand-in for android.framework.util, a utility library that no registry serves: a small working
 * replacement with only the members that the app calls.
 */
package android.framework.util;

import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownUtil {

	/**
	 * The body of a GET, or null on failure.
	 */
	public static String getHttpContent(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			return FileUtil.readStream(connection.getInputStream());
		} catch (Exception e) {
			return null;
		}
	}
}
