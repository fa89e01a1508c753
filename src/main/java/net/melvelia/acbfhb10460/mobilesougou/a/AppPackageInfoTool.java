/*
 * Returns the running app's own package name from its Context.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;

public class AppPackageInfoTool {

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}
}
