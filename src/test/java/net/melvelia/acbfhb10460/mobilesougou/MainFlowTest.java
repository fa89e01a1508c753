/*
 * Drives the app's start-up and main-screen flows end to end under Robolectric: the splash screen
 * moves the points balance into the local score, saves the ad list and opens MainActivity one
 * second later, and MainActivity loads its catalogue from the web host, a cached copy or the
 * bundled app.dat before it starts MusicControlService and fills the bottom bar. Tests share
 * static state through ServerConfig.isActiveOpen and MainActivity.mTabHost, and through the
 * "sound_sp" and "score" preferences. Work done off the main thread is awaited with
 * AppHost.waitFor before any assertion. The helpers at the end read views, preferences and the web
 * host's request log.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.framework.util.FileUtil;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.melvelia.acbfhb10460.mobilesougou.a.ApkAConfig;
import net.melvelia.acbfhb10460.mobilesougou.a.ScreenAd;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.widget.ExitDialog;
import net.melvelia.acbfhb10460.mobilesougou.widget.WaitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import b.a.d.AppConnect;
import webhost.WebHost;

@RunWith(RobolectricTestRunner.class)
public class MainFlowTest {

	/**
	 * Cast to SoundApplication because the tests read its getSoundInfo and its started-service
	 * queue.
	 */
	private SoundApplication app;
	/**
	 * The "sound_sp" store holds the first-start flag, the last song played and the duandianxuting
	 * switch that these tests set or check.
	 */
	private SharedPreferences sp;

	@Before
	public void setUp() throws Exception {
		// Runs before the application and preferences are read, so both fields see whatever
		// AppHost.setUp has prepared.
		AppHost.setUp();
		app = (SoundApplication) RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("sound_sp", Context.MODE_PRIVATE);
	}

	@Test
	public void splashSyncsPointsAsksAdSettingSavesAdsThenOpensMain() throws Exception {
		// A balance of 5 on the points object is what the splash should move into the local score
		// and report with coin=5&channel=1.
		AppConnect.getInstance(app).setBalance(5);
		// Reset to 0 so that the check below proves the splash itself sets the flag to 1.
		ServerConfig.isActiveOpen = 0;
		LoadAct load = Robolectric.buildActivity(LoadAct.class).setup().get();
		View cover = ((ViewGroup) load.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.cover, shadowOf(cover.getBackground()).getCreatedFromResId());
		assertEquals(1, ServerConfig.isActiveOpen);
		// The ad list file and the earn log are produced off the main thread, so both are polled
		// for before anything is asserted.
		AppHost.waitFor(() -> new File(adFile()).exists() && logged("coin=5&channel=1"));
		assertEquals(5, score());
		assertEquals(2, ((List<ScreenAd>) FileUtil.loadFileToObject(adFile())).size());
		// Nothing has started yet: the jump to MainActivity only fires once the main looper is
		// advanced by one second.
		assertNull(shadowOf(load).getNextStartedActivity());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
		assertTrue(load.isFinishing());
	}

	@Test
	public void splashWithoutNetworkOnlyToasts() throws Exception {
		// A null active network makes the splash behave as if the device were offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppConnect.getInstance(app).setBalance(5);
		ServerConfig.isActiveOpen = 0;
		LoadAct load = Robolectric.buildActivity(LoadAct.class).setup().get();
		// Two seconds is past the splash delay, so whatever is still missing below was never going
		// to happen.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals("请链接网络后重试！", ShadowToast.getTextOfLatestToast());
		// No cover view is added and the score key is still absent (-1), so the offline path only
		// shows the toast.
		assertEquals(0, ((ViewGroup) load.findViewById(android.R.id.content)).getChildCount());
		assertNull(shadowOf(load).getNextStartedActivity());
		assertFalse(load.isFinishing());
		assertEquals(0, ServerConfig.isActiveOpen);
		assertEquals(-1, score());
		assertFalse(new File(adFile()).exists());
	}

	@Test
	public void firstStartReadsAppDatCachesItStartsServiceAndAwards() throws Exception {
		// main(null) returns only once popAdapter is set, that is, once the catalogue has loaded.
		MainActivity main = main(null);
		// The WaitDialog is the first dialog shown, and it is already dismissed when the load
		// finishes.
		assertFalse(((WaitDialog) ShadowDialog.getShownDialogs().get(0)).isShowing());
		String appDat = new String(Files.readAllBytes(Paths.get("src/main/assets/app.dat")), StandardCharsets.UTF_8);
		// On first start the catalogue is read from the bundled app.dat and cached with its line
		// breaks removed, so the comparison drops "\n" from the file first.
		AppHost.waitFor(() -> appDat.replace("\n", "").equals(FileUtil.readContextFileToString(app, "sound_local_jsonobject")));
		assertFalse(sp.getBoolean("is_first_start", true));
		// Peek, unlike get, leaves the intent queued, so runStartedServices below can still
		// deliver it to the service.
		Intent start = shadowOf(app).peekNextStartedService();
		// The first start plays index 0 of the six songs in app.dat, with control 513 and no
		// position extra.
		assertEquals(513, start.getIntExtra("control", -1));
		assertEquals(0, start.getIntExtra("musicindex", -1));
		assertEquals(6, ((List<?>) start.getSerializableExtra("song_list")).size());
		assertEquals("tuijian", MainActivity.mTabHost.getCurrentTabTag());
		// The tab's content intent carries the very SoundInfo object that MainActivity holds, not
		// a copy.
		assertSame(main.info, shadowOf(shadowOf(MainActivity.mTabHost).getCurrentTabSpec()).getContentAsIntent().getSerializableExtra(MainActivity.Data));
		assertEquals("首次安装，赠送15积分！", ShadowToast.getTextOfLatestToast());
		// Six songs yield a 15-point award; firstRunAwardFollowsTheListSize covers 10 songs giving
		// 20 and 50 songs giving 25.
		assertEquals(15, score());
		// The award is logged with channel=0, while the splash's balance sync uses channel=1.
		AppHost.waitFor(() -> logged("coin=15&channel=0"));
		AppHost.runStartedServices();
		// The bottom bar shows the song name and its count only after the service has run the
		// start intent.
		assertEquals("小星星", text(main, R.id.main_bottom_songname));
		assertEquals("3201", text(main, R.id.main_bottom_count));
	}

	@Test
	public void mainClosedWhileTheCatalogueLoads() throws Exception {
		// Only create and destroy run, so the catalogue load is still in flight when the activity
		// goes away.
		Robolectric.buildActivity(MainActivity.class).create().destroy();
		// the load thread ends here, not in the next test
		AppHost.waitFor(() -> FileUtil.readContextFileToString(app, "sound_local_jsonobject") != null);
	}

	@Test
	public void savedSongResumesAtItsPositionOnlyWithDuanDianXuTing() throws Exception {
		// Saved state: index 4, id "202", position 30.
		sp.edit().putInt("last_song_index", 4).putString("last_song_id", "202").putInt("last_song_position", 30).commit();
		// Without duandianxuting the saved index is used, but control stays 513 and no position is
		// passed; get consumes that intent so the next check sees the second start.
		main(null);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(513, start.getIntExtra("control", -1));
		assertEquals(4, start.getIntExtra("musicindex", -1));

		sp.edit().putBoolean("duandianxuting", true).commit();
		MainActivity main = main(null);
		start = shadowOf(app).peekNextStartedService();
		// With duandianxuting on, the control becomes 521 and currentposition carries the saved
		// 30.
		assertEquals(521, start.getIntExtra("control", -1));
		assertEquals(4, start.getIntExtra("musicindex", -1));
		assertEquals(30, start.getIntExtra("currentposition", -1));
		AppHost.runStartedServices();
		assertEquals("小红帽", text(main, R.id.main_bottom_songname));
		MusicControlService service = AppHost.service(MusicControlService.class);
		// The saved 30 comes out as 30000 on the MediaPlayer, so the position is scaled by 1000
		// before the seek.
		assertEquals(30000, ((MediaPlayer) field(service, "player")).getCurrentPosition());
	}

	@Test
	public void laterStartTakesTheCatalogueFromTheHost() throws Exception {
		// A later start fetches the catalogue from the web host instead of app.dat.
		sp.edit().putBoolean("is_first_start", false).commit();
		MainActivity main = main(null);
		// The host's catalogue has three categories, "古典" third, and eight songs in all, as the
		// song_list size shows.
		assertEquals(3, main.info.getCategoryList().size());
		assertEquals("古典", main.info.getCategoryList().get(2).getName());
		assertSame(main.info, app.getSoundInfo());
		assertEquals(8, ((List<?>) shadowOf(app).getNextStartedService().getSerializableExtra("song_list")).size());
		// The fetched JSON is then cached, which the cache file containing "古典" shows.
		AppHost.waitFor(() -> String.valueOf(FileUtil.readContextFileToString(app, "sound_local_jsonobject")).contains("古典"));
	}

	@Test
	public void laterStartFallsBackToCachedCopyThenAppDat() throws Exception {
		sp.edit().putBoolean("is_first_start", false).commit();
		// The same JSON the host serves, later written as the local cached copy.
		String cached = new String(Files.readAllBytes(Paths.get("stubs/webhost/data/catalogue/acbfhb10460.json")), StandardCharsets.UTF_8);
		// The port is opened and at once closed, so nothing listens on it and proxied requests
		// fail to connect.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// A web host over an empty directory answers requests but has no catalogue to serve.
		WebHost empty = new WebHost(Files.createTempDirectory("empty").toFile());
		try {
			// Each pass tries one failure: a refused connection, then a host without data.
			for (Runnable host : new Runnable[] { () -> System.setProperty("http.proxyPort", "" + closed), empty::useAsProxy }) {
				host.run();
				app.deleteFile("sound_local_jsonobject");
				// With no cached file MainActivity falls back to app.dat, which has two
				// categories.
				assertEquals(2, main(null).info.getCategoryList().size());
				assertEquals(2, app.getSoundInfo().getCategoryList().size());
				FileUtil.writeContextFile(app, "sound_local_jsonobject", cached);
				// With a cached copy present, its three categories win over app.dat.
				assertEquals(3, main(null).info.getCategoryList().size());
				assertEquals(3, app.getSoundInfo().getCategoryList().size());
			}
		} finally {
			// Restores the shared web host as proxy even when an assertion above fails.
			AppHost.webHost.useAsProxy();
			empty.stop();
		}
		AppHost.runStartedServices();
		ActivityController<PlayerAct> player = Robolectric.buildActivity(PlayerAct.class).setup();
		// PlayerAct's list shows the eight songs of the last catalogue loaded, the cached one.
		assertEquals(8, player.get().popAdapter.getCount());
		player.destroy();
	}

	@Test
	public void firstRunAwardFollowsTheListSize() throws Exception {
		sp.edit().putBoolean("is_first_start", false).commit();
		File data = Files.createTempDirectory("data").toFile();
		new File(data, "catalogue").mkdir();
		WebHost host = new WebHost(data);
		host.useAsProxy();
		try {
			// Each pair is {songs in the list, expected award}: 10 songs give 20 points, 50 songs
			// give 25.
			for (int[] sizeAndAward : new int[][] { { 10, 20 }, { 50, 25 } }) {
				StringBuilder json = new StringBuilder("{\"baseUrl\":\"http://www.adserver.example/upload/audio/\",\"categoryList\":[{\"name\":\"c\",\"audioFiles\":[");
				for (int i = 0; i < sizeAndAward[0]; i++) {
					json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"name\":\"t\",\"coin\":\"0\"}");
				}
				// The fetch goes through this host, so this file is the catalogue MainActivity
				// loads.
				Files.write(new File(data, "catalogue/acbfhb10460.json").toPath(), json.append("]}]}").toString().getBytes(StandardCharsets.UTF_8));
				// Clearing the score store makes each round's score the award alone rather than a
				// sum.
				app.getSharedPreferences("score", Context.MODE_PRIVATE).edit().clear().commit();
				main(null);
				assertEquals(sizeAndAward[1], score());
				assertEquals("首次安装，赠送" + sizeAndAward[1] + "积分！", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			AppHost.webHost.useAsProxy();
			host.stop();
		}
	}

	@Test
	public void pointsWallOffHidesJingXuanAndGivesNoAward() throws Exception {
		// With the flag at 0 and no splash run, the jingxuan channel is hidden and no award is
		// given, so the score key stays absent.
		ServerConfig.isActiveOpen = 0;
		MainActivity main = main(null);
		assertEquals(View.GONE, main.findViewById(R.id.channel3).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(-1, score());
	}

	@Test
	public void mainScreenChannelsBottomBarSongListAndExit() throws Exception {
		// The real splash runs so that MainActivity is built from the very intent the splash
		// started.
		LoadAct load = Robolectric.buildActivity(LoadAct.class).setup().get();
		AppHost.waitFor(() -> new File(adFile()).exists());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		MainActivity main = main(shadowOf(load).getNextStartedActivity());
		AppHost.runStartedServices();
		MusicControlService service = AppHost.service(MusicControlService.class);
		assertEquals(View.VISIBLE, main.findViewById(R.id.channel3).getVisibility());
		TabHost tabs = MainActivity.mTabHost;
		// Tag order matches the channels: channel1 is "me", channel2 "tuijian", channel3
		// "jingxuan".
		String[] tags = { "me", "tuijian", "jingxuan" };
		View[] decor = new View[3];
		Activity[] acts = new Activity[3];
		// Each tab's activity is built by hand from its content intent, and its decor view becomes
		// the content of a new spec with the same tag, so tab switches show real views.
		for (int i = 0; i < 3; i++) {
			Intent in = shadowOf(shadowOf(tabs).getSpecByTag(tags[i])).getContentAsIntent();
			acts[i] = Robolectric.buildActivity((Class<Activity>) Class.forName(in.getComponent().getClassName()), in)
					.create().start().postCreate(null).resume().get();
			View v = decor[i] = acts[i].getWindow().getDecorView();
			((ViewGroup) main.findViewById(android.R.id.tabcontent)).addView(v);
			tabs.addTab(tabs.newTabSpec(tags[i]).setIndicator(tags[i]).setContent(tag -> v));
		}
		assertEquals(2, ((ListView) acts[1].findViewById(R.id.recom_lv)).getAdapter().getCount());
		assertEquals(2, ((JingXuanAct) acts[2]).adapter.getCount());
		MainActivity.setCurrentTabByTag("tuijian");
		// Going from tuijian (second) to me (first) slides with right_out and right_in; going to a
		// later tab, as at channel3 below, uses left_out and left_in.
		main.findViewById(R.id.channel1).performClick();
		assertSame(decor[0], tabs.getCurrentView());
		assertSame(field(main, "right_out"), decor[1].getAnimation());
		assertSame(field(main, "right_in"), decor[0].getAnimation());
		// The selected channel gets 0xFF90CAF9 and the others a transparent 0 colour.
		assertEquals(0xFF90CAF9, ((ColorDrawable) main.findViewById(R.id.channel1).getBackground()).getColor());
		assertEquals(0, ((ColorDrawable) main.findViewById(R.id.channel2).getBackground()).getColor());
		main.findViewById(R.id.channel3).performClick();
		assertSame(decor[2], tabs.getCurrentView());
		assertSame(field(main, "left_out"), decor[0].getAnimation());
		assertSame(field(main, "left_in"), decor[2].getAnimation());

		assertEquals("小星星", text(main, R.id.main_bottom_songname));
		// Next moves from index 0 to index 1, whose count is 2870.
		click(main, R.id.main_bottom_nextsong);
		assertEquals("两只老虎", text(main, R.id.main_bottom_songname));
		assertEquals("2870", text(main, R.id.main_bottom_count));
		assertTrue(service.isPlaying());
		// The control button toggles the service between paused and playing.
		click(main, R.id.main_bottom_control);
		assertFalse(service.isPlaying());
		click(main, R.id.main_bottom_control);
		assertTrue(service.isPlaying());

		main.findViewById(R.id.main_bottom_list).performClick();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = pop.getContentView().findViewById(R.id.player_pop_list_lv);
		// Only the first row of a category shows its header, and "*" marks the song now playing,
		// so row 1 after next reads " 两只老虎*".
		assertEquals("儿歌 小星星", rows(list, 0));
		assertEquals(" 两只老虎*", rows(list, 1));
		assertEquals("故事 龟兔赛跑", rows(list, 3));
		// Picking row 3 plays that song and moves the mark to its row.
		list.performItemClick(null, 3, 3);
		AppHost.runStartedServices();
		assertEquals("龟兔赛跑", text(main, R.id.main_bottom_songname));
		assertTrue(service.isPlaying());
		assertEquals("故事 龟兔赛跑*", rows(list, 3));

		main.findViewById(R.id.main_bottom_player).performClick();
		assertEquals(PlayerAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_down_manager).performClick();
		assertEquals("net.melvelia.acbfhb10460.mobilesougou.download.DownloadManagerActivity",
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The menu key toggles the popup; clicking its content hides it and opens the ExitDialog.
		menuKey(main);
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menuKey(main);
		assertFalse(menu.isShowing());
		menuKey(main);
		menu.getContentView().performClick();
		assertFalse(menu.isShowing());
		ExitDialog exit = (ExitDialog) ShadowDialog.getLatestDialog();
		// Cancel keeps the activity alive and stops no service.
		exit.findViewById(R.id.exit_dia_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		assertNull(shadowOf(app).getNextStoppedService());
		menuKey(main);
		menu.getContentView().performClick();
		((ExitDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.exit_dia_ok).performClick();
		// OK stops MusicControlService and finishes MainActivity.
		assertEquals(MusicControlService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	private MainActivity main(Intent intent) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// popAdapter is set only after the catalogue thread finishes, so tests see a fully loaded
		// screen.
		AppHost.waitFor(() -> main.popAdapter != null);
		return main;
	}

	private static boolean logged(String coinAndChannel) {
		// The pattern requires the earn-coin path with any query before coin and channel at the
		// very end, so coin=5&channel=1 will not match coin=15&channel=1.
		return AppHost.webHost.getLogs().stream().anyMatch(l -> l.matches("makeAppEarnCoinLog.do\\?.*&" + coinAndChannel));
	}

	private String adFile() {
		return ApkAConfig.getAbObjectFileName(app, "article_ad_list.dat");
	}

	/**
	 * -1 means the currentScore key was never written.
	 */
	private int score() {
		return app.getSharedPreferences("score", Context.MODE_PRIVATE).getInt("currentScore", -1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		AppHost.runStartedServices();
	}

	private static void menuKey(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	/** A row of the song-list popup: its category header when shown, its name, "*" when marked. */
	private static String rows(ListView list, int i) {
		// A null convertView makes the adapter inflate a fresh row for index i.
		View row = list.getAdapter().getView(i, null, list);
		TextView header = row.findViewById(R.id.allsongitem_fenlei);
		return (header.getVisibility() == View.VISIBLE ? header.getText() : "") + " "
				+ ((TextView) row.findViewById(R.id.allsongitem_name)).getText()
				+ (row.findViewById(R.id.allsongitem_iv).getVisibility() == View.VISIBLE ? "*" : "");
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, so the field must be declared on that
		// class itself, not inherited.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
