/*
 * Waits for the system to announce that one recommended app's package was added, reports the end
 * of its install, and then unregisters itself so the report is sent once.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 监听推荐应用安装完成，上报安装日志
 */
public class InstallCompleteReceiver extends BroadcastReceiver {

	private ScreenAd screenAd;
	/** 渠道号，为null时取manifest中的market_code */
	private String channelId;

	public InstallCompleteReceiver(ScreenAd screenAd, String channelId) {
		this.screenAd = screenAd;
		this.channelId = channelId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Install broadcasts for other packages arrive here too; the scheme-specific part of the
		// package: URI is the package name compared.
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null
				&& screenAd.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
			// A null channel is read from the manifest on first use, with "myapk" as the default.
			if (channelId == null) {
				channelId = BaseTools.getManifestString(context, "market_code", "myapk");
			}
			RequestHttpUtils.screenInstallEnd(context, screenAd.getAdId(), screenAd.getPackageName(), channelId);
			// Unregisters from the application context, the same context DownCommonly registers it
			// on.
			context.getApplicationContext().unregisterReceiver(this);
		}
	}
}
