/*
 * Handles one tap on a recommended app's download button, with four outcomes checked in order:
 * open the app if it is installed, warn if its download is already running, open the installer if
 * its APK is already downloaded, and otherwise report the click and start the download. The three
 * package-name lists come from the caller and are changed in place, and each change is written to
 * a file through OfferAppConfig. Progress shows in a notification keyed by the package name. When
 * a download succeeds, the given InstallCompleteReceiver is registered for package-added
 * broadcasts so the end of the install can be reported.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.framework.util.AndroidUtil;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.download.AjaxCallBack;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadFile;

/**
 * 推荐应用的下载按钮：已安装则打开，已下载则安装，否则上报点击并下载APK（通知栏显示进度），完成后打开安装
 */
public class DownCommonly {

	private Context context;
	private ScreenAd screenAd;
	private List<String> downloadingPNList;
	private List<String> downloadCompletePNList;
	private List<String> installedApkPNList;
	private InstallCompleteReceiver receiver;
	private String pn;
	private String channelId;
	private File apkFile;
	/**
	 * Hash of the package name, so every tap on the same app updates one notification instead of
	 * adding another.
	 */
	private int notifyId;

	public DownCommonly(Context context, ScreenAd screenAd, List<String> downloadingPNList,
			List<String> downloadCompletePNList, List<String> installedApkPNList,
			InstallCompleteReceiver receiver) {
		this.context = context;
		this.screenAd = screenAd;
		this.downloadingPNList = downloadingPNList;
		this.downloadCompletePNList = downloadCompletePNList;
		this.installedApkPNList = installedApkPNList;
		this.receiver = receiver;
		pn = screenAd.getPackageName();
		// Channel sent with each report; "myapk" when the manifest has no market_code.
		channelId = BaseTools.getManifestString(context, "market_code", "myapk");
		// The file name comes from the package, e.g. package x.y gives x.y.apk, so a later tap can
		// find the same file again.
		apkFile = new File(OfferAppConfig.DOWN_APK_FILE_PATH, pn + ".apk");
		notifyId = pn.hashCode();
	}

	public void downAd() {
		// An installed app is added to the installed list once, with no duplicates, and then
		// opened; getLaunchIntentForPackage is null for a package without a launcher activity, and
		// then nothing opens.
		if (AndroidUtil.haveInstalledPackage(context, pn)) {
			if (!installedApkPNList.contains(pn)) {
				installedApkPNList.add(pn);
				save(OfferAppConfig.INSTALLED_APK_LIST_FILE_NAME, installedApkPNList);
			}
			Intent launch = context.getPackageManager().getLaunchIntentForPackage(pn);
			if (launch != null) {
				context.startActivity(launch);
			}
			return;
		}
		if (downloadingPNList.contains(pn)) {
			Toast.makeText(context, screenAd.getName() + "正在下载", Toast.LENGTH_SHORT).show();
			return;
		}
		// The list entry alone is not enough: if the APK file has been deleted, the code falls
		// through and downloads it again.
		if (downloadCompletePNList.contains(pn) && apkFile.exists()) {
			install();
			return;
		}
		// The click is reported only when a fresh download starts, not when the app is opened or
		// the installer is reopened.
		RequestHttpUtils.screenClick(context, screenAd.getAdId(), pn, channelId);
		// The package is added and saved before the transfer begins, so a second tap during the
		// download hits the running check above.
		downloadingPNList.add(pn);
		save(OfferAppConfig.DOWNLOADING_PN_FILE_NAME, downloadingPNList);
		final DownloadNotification notification = new DownloadNotification(context);
		notification.showNotification(notifyId, screenAd.getName());
		Toast.makeText(context, "开始下载" + screenAd.getName(), Toast.LENGTH_SHORT).show();
		new DownloadFile().startDownloadFileByUrl(screenAd.getApkUrl(), apkFile.getAbsolutePath(),
				new AjaxCallBack<File>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long count, long current) {
						// count is -1 when the server sends no length, and then no percentage is
						// shown; multiplying before dividing keeps integer division from giving 0,
						// e.g. 3 MB of 12 MB gives 100*3/12 = 25%.
						if (count > 0) {
							notification.updateNotification(screenAd.getName(),
									"完成:" + (100 * current / count) + "%", null, notifyId);
						}
					}

					@Override
					public void onSuccess(File t) {
						// Moves the package from the downloading list to the downloaded list and
						// saves both, so a later tap installs instead of downloading.
						downloadingPNList.remove(pn);
						downloadCompletePNList.add(pn);
						save(OfferAppConfig.DOWNLOADING_PN_FILE_NAME, downloadingPNList);
						save(OfferAppConfig.DOWNLOADCOMPLETE_FILE_NAME, downloadCompletePNList);
						notification.updateNotification(screenAd.getName(), "下载完成，点击安装",
								installIntent(), notifyId);
						// Package broadcasts carry a package: data URI, so the filter must name
						// that scheme; registering on the application context lets the receiver
						// outlive the calling screen.
						IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
						filter.addDataScheme("package");
						context.getApplicationContext().registerReceiver(receiver, filter);
						install();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Only the downloading entry is removed, so the next tap starts the
						// download again.
						downloadingPNList.remove(pn);
						save(OfferAppConfig.DOWNLOADING_PN_FILE_NAME, downloadingPNList);
						notification.updateNotification(screenAd.getName(), "下载失败", null, notifyId);
						Toast.makeText(context, screenAd.getName() + "下载失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void save(String fileName, List<String> list) {
		// All three lists are stored under one parent name and differ only by fileName.
		OfferAppConfig.saveObjectToFile(OfferAppConfig.DEVICE_APP_INFO_PARENT_FILE_NAME, fileName, list);
	}

	private Intent installIntent() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// A file: URI to the APK with the package-archive MIME type, which the system installer
		// handles.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets this intent start from a non-Activity context and from the notification.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 打开安装界面；下载完成时注册的监听等该应用安装完成
	 */
	private void install() {
		// Install start is reported every time the installer opens, both straight after a download
		// and on a later tap.
		RequestHttpUtils.screenInstallBegin(context, screenAd.getAdId(), pn, channelId);
		context.startActivity(installIntent());
	}
}
