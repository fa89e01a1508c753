/*
 * Stand-in for android.framework.util, a utility library that no registry serves: a small working
 * replacement with only the members that the app calls.
 */
package android.framework.util;

import android.os.Environment;

public class AndroidFileUtil {

	/**
	 * The path of a name under external storage.
	 */
	public static String getSdcardPathName(String name) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + name;
	}
}
