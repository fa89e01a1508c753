/*
 * Stand-in for juhe, the ad-setting SDK inside the app package, which is not rebuilt: the setting
 * keeps the points wall and the paid songs on (isActiveOpen 1) and no ad service is installed.
 */
package net.melvelia.acbfhb10460.mobilesougou.juhe;

import android.content.Context;

public class AdManager {

	public static void getAdSetting(Context context, IGetAdSettingNotifier notifier) {
		ServerConfig.isActiveOpen = 1;
		notifier.getAdSettingSuccess();
	}

	public static boolean haveInstallService(Context context) {
		return false;
	}
}
