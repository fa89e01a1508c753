/*
 * Turns a data file name into an absolute path inside the app's private files directory.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;

import java.io.File;

public class ApkAConfig {

	/**
	 * 广告数据文件保存在应用私有目录下
	 */
	public static String getAbObjectFileName(Context context, String name) {
		return new File(context.getFilesDir(), name).getAbsolutePath();
	}
}
