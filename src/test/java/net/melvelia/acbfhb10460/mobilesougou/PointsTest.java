/*
 * Tests the points economy around paid songs and the jingxuan APK download flow. Songs come from
 * the bundled app.dat, the score lives in the OfferAppConfig preferences, unlocked song ids live
 * in a file under the package name, and each download request shows up as a started-service intent
 * with a "downloadurl" extra. Spending, earning and ad events are checked through the web host's
 * request log. In the points dialog, id 2 is the confirm button and id 1 the other, and most
 * actions are followed by AppHost.idle before assertions.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.framework.util.FileUtil;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.melvelia.acbfhb10460.mobilesougou.a.ApkAConfig;
import net.melvelia.acbfhb10460.mobilesougou.a.InstallCompleteReceiver;
import net.melvelia.acbfhb10460.mobilesougou.a.OfferAppConfig;
import net.melvelia.acbfhb10460.mobilesougou.a.ScreenAd;
import net.melvelia.acbfhb10460.mobilesougou.a.ScreenAdTask;
import net.melvelia.acbfhb10460.mobilesougou.a.ZipTools;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadGameInfo;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.utils.JsonTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import b.a.d.AppConnect;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	/**
	 * The ad's package; its notification id is this string's hashCode.
	 */
	private static final String PUZZLE = "com.example.puzzle";

	private Application app;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void pointsDialogUnlocksPaidSongThenItPlaysAndDownloads() throws Exception {
		// Song 103 at position 2 costs 2, so a score of 3 is enough and leaves 1.
		setScore(3);
		SongListAct act = songList();
		play(act, 2);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前积分是：3，所需积分为2分.感谢您对我们的支持！", dialogText(dialog));
		// Confirming spends 2 (3 - 2 = 1), records "103" as unlocked and logs coin=2 with an empty
		// imei.
		dialog.findViewById(2).performClick();
		AppHost.idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, score());
		assertEquals(Arrays.asList("103"), unlocked());
		AppHost.waitFor(() -> !logs("makeAppUseCoinLog").isEmpty());
		// Exactly one request was made, so confirming sent nothing besides the use-coin log.
		assertEquals(Arrays.asList("makeAppUseCoinLog.do?imei=&appNameEn=acbfhb10460&coin=2"), AppHost.webHost.getLogs());

		// Once unlocked, the song plays and downloads without a new dialog; the latest dialog is
		// still the first one.
		play(act, 2);
		assertTrue(AppHost.service(MusicControlService.class).isPlaying());
		downButton(act, 2).performClick();
		AppHost.idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("103"), queued());
	}

	@Test
	public void downloadAllWithEnoughScoreUnlocksAndQueuesEveryTrack() throws Exception {
		// Downloading all with 2 points leaves 0, unlocks every track and queues all three in list
		// order.
		setScore(2);
		SongListAct act = songList();
		act.findViewById(R.id.songlist_down_all).performClick();
		AppHost.idle();
		ShadowDialog.getLatestDialog().findViewById(2).performClick();
		AppHost.idle();
		assertEquals(0, score());
		assertEquals(Arrays.asList("101", "102", "103"), unlocked());
		assertEquals(Arrays.asList("101", "102", "103"), queued());
	}

	@Test
	public void notEnoughScoreKeepsSongLockedAndOfferWallClosesDialog() throws Exception {
		// A score of 1 is below the 2 needed, so confirming only toasts, and the dialog stays with
		// nothing unlocked or queued.
		setScore(1);
		SongListAct act = songList();
		downButton(act, 2).performClick();
		AppHost.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(2).performClick();
		AppHost.idle();
		assertEquals("积分不足，先赚积分吧!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertEquals(1, score());
		assertTrue(unlocked().isEmpty());
		assertTrue(queued().isEmpty());
		// Button id 1 dismisses the dialog.
		dialog.findViewById(1).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void freeSongOrWallOffDownloadsWithoutDialog() throws Exception {
		SongListAct act = songList();
		// Position 0 is free, so it queues at once; with the flag at 0, even paid song 103 skips
		// the dialog.
		downButton(act, 0).performClick();
		ServerConfig.isActiveOpen = 0;
		downButton(act, 2).performClick();
		AppHost.idle();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(Arrays.asList("101", "103"), queued());
	}

	@Test
	public void pointsSdkBalanceIsMovedToLocalScoreWhenDialogOpens() throws Exception {
		// A balance of 2 on the points object is moved into the local score when the dialog opens,
		// so the dialog already reads 2.
		AppConnect.getInstance(app).setBalance(2);
		SongListAct act = songList();
		downButton(act, 2).performClick();
		AppHost.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("当前积分是：2，所需积分为2分.感谢您对我们的支持！", dialogText(dialog));
		AppHost.waitFor(() -> !logs("makeAppEarnCoinLog").isEmpty());
		// The move is logged with channel=1, then confirming spends the 2 points, leaving 0.
		assertEquals("makeAppEarnCoinLog.do?imei=&appNameEn=acbfhb10460&coin=2&channel=1",
				logs("makeAppEarnCoinLog").get(0));
		dialog.findViewById(2).performClick();
		AppHost.idle();
		assertEquals(0, score());
		assertEquals(Arrays.asList("103"), unlocked());
	}

	@Test
	public void jingXuanListsSplashAdsAndInstallsDownloadedApk() throws Exception {
		// With com.example.words installed the list shows a single row, so an ad whose package is
		// installed is not listed.
		install("com.example.words");
		Robolectric.buildActivity(LoadAct.class).setup();
		File list = new File(ApkAConfig.getAbObjectFileName(app, "article_ad_list.dat"));
		AppHost.waitFor(list::exists);
		ActivityController<JingXuanAct> screen = Robolectric.buildActivity(JingXuanAct.class).setup();
		JingXuanAct jx = screen.get();
		ListView lv = jx.findViewById(R.id.jxlist);
		assertEquals(1, lv.getAdapter().getCount());
		ScreenAd ad = jx.screenAds.get(0);
		assertEquals("http://www.adserver.example/upload/ad/puzzle.png", ad.getIconUrl());
		assertEquals("http://www.adserver.example/upload/ad/puzzle.apk", ad.getApkUrl());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("拼图乐园", text(row, R.id.yingyongName));
		assertEquals("2.00MB", text(row, R.id.yingyongsize));
		assertEquals("69.1万人安装", text(row, R.id.yingyongdownnum));
		assertEquals("休闲拼图小游戏", text(row, R.id.yingyongintroduce));

		// The click downloads the APK, then opens the package installer and posts a done
		// notification, and it logs one screenClick and one screenInstallBegin.
		row.findViewById(R.id.readdownloadbtn).performClick();
		Intent installer = awaitInstaller();
		assertTrue(new File(installer.getData().getPath()).length() > 0);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(PUZZLE.hashCode());
		assertEquals("拼图乐园", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("下载完成，点击安装", n.extras.getString(Notification.EXTRA_TEXT));
		AppHost.waitFor(() -> logs("screenInstallBegin").size() == 1);
		assertEquals(1, logs("screenClick").size());

		// An install of com.example.words logs nothing, while PUZZLE's install logs one
		// screenInstall with adId 100 and chnId myapk.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.words")));
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PUZZLE)));
		AppHost.waitFor(() -> !logs("screenInstall.do").isEmpty());
		assertEquals(Arrays.asList("screenInstall.do?imei=&adp=" + PUZZLE
				+ "&app=net.melvelia.acbfhb10460.mobilesougou&adId=100&chnId=myapk"), logs("screenInstall.do"));
		screen.destroy();
		// Destroying the activity removes it from the application's activity list.
		assertFalse(((SoundApplication) app).getActivityList().contains(jx));
	}

	@Test
	public void unlockedSongsFileHoldingNoListReadsAsNoneAndIsReplaced() throws Exception {
		// The unlocked-songs file holds a map, not a list; it reads as no songs unlocked, and the
		// purchase overwrites it with the list ["103"].
		HashMap<String, String> other = new HashMap<>();
		other.put("103", "1");
		OfferAppConfig.saveObjectToFile(app.getPackageName(), OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME, other);
		setScore(3);
		downButton(songList(), 2).performClick();
		AppHost.idle();
		ShadowDialog.getLatestDialog().findViewById(2).performClick();
		AppHost.idle();
		assertEquals(Arrays.asList("103"), unlocked());
	}

	@Test
	public void unzipSkipsAMissingArchiveAndAnEntryItCannotWrite() throws Exception {
		File dir = new File(app.getCacheDir(), "unzip");
		File zip = new File(app.getCacheDir(), "two.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String name : new String[] { "a.txt", "b.txt" }) {
				out.putNextEntry(new ZipEntry(name));
				out.write(name.getBytes("UTF-8"));
				out.closeEntry();
			}
		}
		// A missing archive returns without throwing and writes nothing.
		ZipTools.unzip(new File(app.getCacheDir(), "missing.zip").getPath(), dir.getPath());
		// A directory named a.txt blocks that entry, yet b.txt is still extracted.
		assertTrue(new File(dir, "a.txt").mkdirs());
		ZipTools.unzip(zip.getPath(), dir.getPath());
		assertEquals("b.txt", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), "UTF-8"));
	}

	@Test
	public void downloadingDownloadedAndInstalledAppsAreNotFetchedAgain() throws Exception {
		View button = jingXuanButton();
		button.performClick();
		// A second click during the transfer only toasts that the app is already downloading.
		button.performClick();
		assertEquals("拼图乐园正在下载", ShadowToast.getTextOfLatestToast());
		awaitInstaller();
		// A click after the download offers the installer again: screenInstallBegin reaches 2
		// while screenClick stays at 1, and only one install receiver is registered.
		button.performClick();
		awaitInstaller();
		assertEquals(1, installReceivers());
		AppHost.waitFor(() -> logs("screenInstallBegin").size() == 2);
		assertEquals(1, logs("screenClick").size());

		// Once the package is installed and has a launcher activity, a click launches it and the
		// package is recorded in the installed-APK list.
		install(PUZZLE);
		ComponentName main = new ComponentName(PUZZLE, PUZZLE + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		button.performClick();
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		assertEquals(Arrays.asList(PUZZLE), OfferAppConfig.getObjectFromFile(
				OfferAppConfig.DEVICE_APP_INFO_PARENT_FILE_NAME, OfferAppConfig.INSTALLED_APK_LIST_FILE_NAME));
	}

	@Test
	public void failedApkDownloadIsReportedAndCanBeRetried() throws Exception {
		new ScreenAdTask(app).execute();
		String list = ApkAConfig.getAbObjectFileName(app, "article_ad_list.dat");
		AppHost.waitFor(() -> new File(list).exists());
		@SuppressWarnings("unchecked")
		List<ScreenAd> ads = (List<ScreenAd>) FileUtil.loadFileToObject(list);
		// The APK URL is pointed at a file the host lacks, so the transfer fails.
		ads.get(0).setApkUrl("http://www.adserver.example/upload/ad/missing.apk");
		FileUtil.saveObjectToFile(ads, list);
		JingXuanAct jx = Robolectric.buildActivity(JingXuanAct.class).setup().get();
		ListView lv = jx.findViewById(R.id.jxlist);
		View button = lv.getAdapter().getView(0, null, lv).findViewById(R.id.readdownloadbtn);
		button.performClick();
		String name = ads.get(0).getName();
		// Failure shows a toast and a "下载失败" notification, and no installer starts.
		AppHost.waitFor(() -> (name + "下载失败").equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(ads.get(0).getPackageName().hashCode());
		assertEquals("下载失败", n.extras.getString(Notification.EXTRA_TEXT));
		button.performClick();
		// the retry fails too before the test ends, so no transfer calls back into the next test
		AppHost.waitFor(() -> logs("screenClick").size() == 2
				&& (name + "下载失败").equals(ShadowToast.getTextOfLatestToast()));
	}

	private SongListAct songList() {
		// The intent carries category 0 of app.dat, whose tracks are 101, 102 and 103.
		SoundInfo info = new Gson().fromJson(JsonTool.readJson(app, "app.dat"), SoundInfo.class);
		Intent intent = new Intent(app, SongListAct.class).putExtra("recommendation_pos", 0)
				.putExtra("recommend_data", info);
		return Robolectric.buildActivity(SongListAct.class, intent).setup().get();
	}

	private void play(SongListAct act, int position) throws Exception {
		ListView lv = act.findViewById(R.id.songlist_lv);
		// Passing the row view as the clicked view reaches the list's item handler, and the run
		// delivers any music start it sends.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
		AppHost.runStartedServices();
	}

	private View downButton(SongListAct act, int position) {
		ListView lv = act.findViewById(R.id.songlist_lv);
		// The row comes from the adapter, so its down button is bound to that position.
		return lv.getAdapter().getView(position, null, lv).findViewById(R.id.songlist_item_down);
	}

	private View jingXuanButton() throws Exception {
		// Installing com.example.words first leaves the puzzle ad as row 0.
		install("com.example.words");
		new ScreenAdTask(app).execute();
		AppHost.waitFor(() -> new File(ApkAConfig.getAbObjectFileName(app, "article_ad_list.dat")).exists());
		JingXuanAct jx = Robolectric.buildActivity(JingXuanAct.class).setup().get();
		ListView lv = jx.findViewById(R.id.jxlist);
		return lv.getAdapter().getView(0, null, lv).findViewById(R.id.readdownloadbtn);
	}

	private Intent awaitInstaller() throws Exception {
		// The download runs off the main thread, so the test waits for the installer start, and
		// get then takes it off the queue.
		AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue(intent.getData().getPath().endsWith(PUZZLE + ".apk"));
		return intent;
	}

	private long installReceivers() {
		// Counts registered InstallCompleteReceiver instances, to show repeated installs add no
		// duplicates.
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> w.getBroadcastReceiver() instanceof InstallCompleteReceiver).count();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private void setScore(int score) {
		app.getSharedPreferences(OfferAppConfig.SCORE_SP_NAME, OfferAppConfig.SCORE_SP_MODE).edit()
				.putInt(OfferAppConfig.CURRENT_SCORE, score).commit();
	}

	private int score() {
		// -1 means the score key was never written.
		return app.getSharedPreferences(OfferAppConfig.SCORE_SP_NAME, OfferAppConfig.SCORE_SP_MODE)
				.getInt(OfferAppConfig.CURRENT_SCORE, -1);
	}

	@SuppressWarnings("unchecked")
	private List<String> unlocked() {
		return (List<String>) OfferAppConfig.getObjectFromFile(app.getPackageName(),
				OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME);
	}

	private List<String> queued() {
		List<String> ids = new java.util.ArrayList<>();
		Intent intent;
		// Drains the whole started-service queue; intents without a "downloadurl" extra, such as
		// music starts, are skipped.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.hasExtra("downloadurl")) {
				ids.add(((DownloadGameInfo) intent.getSerializableExtra("downloadurl")).getMovieId());
			}
		}
		return ids;
	}

	private static List<String> logs(String name) {
		// Prefix match, so "screenInstall" would also match "screenInstallBegin"; callers pass
		// "screenInstall.do" to tell them apart.
		return AppHost.webHost.getLogs().stream().filter(l -> l.startsWith(name)).collect(Collectors.toList());
	}

	private static String dialogText(Dialog dialog) {
		View button = dialog.findViewById(2);
		// The dialog's message is the first child of the confirm button's parent.
		android.view.ViewGroup parent = (android.view.ViewGroup) button.getParent();
		return ((TextView) parent.getChildAt(0)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
