/*
 * Stand-in for android.framework.util, a utility library that no registry serves: a small working
 * replacement with only the members that the app calls.
 */
package android.framework.util;

public class UrlUtil {

	/**
	 * Joins a base URL and a path with one "/"; a path that is already an absolute URL stays.
	 */
	public static String getAbsoluteUrl(String base, String path) {
		if (path == null) {
			path = "";
		}
		if (path.startsWith("http://") || path.startsWith("https://") || base == null) {
			return path;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return base + "/" + path;
	}
}
