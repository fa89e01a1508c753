/*
 * Stand-in for android.framework.util, a utility library that no registry serves: a small working
 * replacement with only the members that the app calls.
 */
package android.framework.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DimensionUtil {

	/**
	 * The screen's {width, height} in pixels.
	 */
	public static int[] getScreenWidthHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}
