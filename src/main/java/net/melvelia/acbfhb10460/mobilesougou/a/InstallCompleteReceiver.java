package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * 监听推荐应用安装完成，上报安装日志
 */
public class InstallCompleteReceiver extends BroadcastReceiver {

	/** 等待安装的包名 -> 挂着其监听的application：每个包只挂一个监听，安装日志只报一次 */
	private static final Map<String, Context> waiting = new HashMap<String, Context>();

	private ScreenAd screenAd;
	/** 渠道号，为null时取manifest中的market_code */
	private String channelId;

	public InstallCompleteReceiver(ScreenAd screenAd, String channelId) {
		this.screenAd = screenAd;
		this.channelId = channelId;
	}

	public void register(Context context) {
		Context app = context.getApplicationContext();
		if (waiting.get(screenAd.getPackageName()) != app) {
			waiting.put(screenAd.getPackageName(), app);
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			app.registerReceiver(this, filter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null
				&& screenAd.getPackageName().equals(intent.getData().getSchemeSpecificPart())) {
			if (channelId == null) {
				channelId = BaseTools.getManifestString(context, "market_code", "myapk");
			}
			RequestHttpUtils.screenInstallEnd(context, screenAd.getAdId(), screenAd.getPackageName(), channelId);
			waiting.remove(screenAd.getPackageName());
			context.getApplicationContext().unregisterReceiver(this);
		}
	}
}
