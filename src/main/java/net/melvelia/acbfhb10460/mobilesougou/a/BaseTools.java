/*
 * Static Context helpers: network availability and the device IMEI, both handed straight to
 * AndroidUtil, and reading one value from the application's manifest meta-data.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.framework.util.AndroidUtil;

public class BaseTools {

	/**
	 * 是否有可用网络
	 */
	public static boolean checkNet(Context context) {
		return AndroidUtil.isConnectInternet(context);
	}

	public static String getIMEI(Context context) {
		return AndroidUtil.getIMEI(context);
	}

	/**
	 * 读取application的meta-data，没有时返回默认值
	 */
	public static String getManifestString(Context context, String key, String defValue) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Both checks matter: metaData is null when the application declares no meta-data at
			// all, and an absent key gives null; either way the default is returned.
			if (info.metaData != null && info.metaData.get(key) != null) {
				// String.valueOf also turns a value the manifest parsed as a number into text.
				return String.valueOf(info.metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return defValue;
	}
}
