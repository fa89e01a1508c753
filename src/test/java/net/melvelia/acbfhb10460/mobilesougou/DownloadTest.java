/*
 * Tests the download path end to end under Robolectric. StartDownload.start or a DownloadService
 * start queues a track, AppHost.runStartedServices runs the service, and a background transfer
 * fetches the file. The test then reads back the Dao tables "downloadtask" and "hasdownloadtask",
 * the application's download item list, the files on disk and DownloadManagerActivity's lists.
 * URLs under BASE come from the stubs/webhost files, as the byte-length check shows, while slowUrl
 * serves a transfer that never ends. tick and AppHost.waitFor bridge the transfer threads and the
 * main looper, and tearDown stops transfers and closes every socket the slow server holds.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.download.Dao;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadGameInfo;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadManagerActivity;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadService;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;
import net.melvelia.acbfhb10460.mobilesougou.utils.JsonTool;
import net.melvelia.acbfhb10460.mobilesougou.utils.StartDownload;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Stored as the "baseurl" preference in setUp; track files such as "erge/101.mp3" are relative
	 * to it.
	 */
	private static final String BASE = "http://www.adserver.example/upload/audio/";
	private SoundApplication app;
	private Dao dao;
	/**
	 * Created lazily by slowUrl, so tests that never ask for a stalled transfer open no socket.
	 */
	private ServerSocket slow;
	/**
	 * A CopyOnWriteArrayList because the accept thread adds to it while the test thread iterates
	 * it in tearDown or mid-test.
	 */
	private final List<Socket> held = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = (SoundApplication) RuntimeEnvironment.getApplication();
		// commit rather than apply, so the base URL is on disk before any download reads it.
		app.getSharedPreferences("sound_sp", Context.MODE_PRIVATE).edit().putString("baseurl", BASE).commit();
		// Dao reads the same tables the service writes, so the assertions see the service's
		// records.
		dao = new Dao(app);
	}

	@After
	public void tearDown() throws Exception {
		// transfers still running would call back into the next test
		for (DownloadGameInfo d : app.getDownloadItems()) {
			if (d.getDownloadFile() != null) {
				d.getDownloadFile().stopDownload();
			}
		}
		// Closing the server socket makes accept throw, which ends the accept thread's loop.
		if (slow != null) {
			slow.close();
		}
		// Each held connection is closed too, so a stalled transfer gets end of stream instead of
		// waiting forever.
		for (Socket s : held) {
			s.close();
		}
	}

	@Test
	public void downloadsTrackFromSongList() throws Exception {
		SoundInfo info = new Gson().fromJson(JsonTool.jieMi(app, "app.dat"), SoundInfo.class);
		// The second track points at a file the stub host does not have, so its transfer fails
		// while the first one succeeds.
		info.getCategoryList().get(0).getAudioFiles().get(1).setFile("erge/missing.mp3");
		SongListAct act = Robolectric.buildActivity(SongListAct.class, new Intent(app, SongListAct.class)
				.putExtra("recommend_data", info).putExtra("recommendation_pos", 0)).setup().get();
		ListView lv = act.findViewById(R.id.songlist_lv);
		lv.getChildAt(0).findViewById(R.id.songlist_item_down).performClick();
		assertEquals("已加入下载队列", ShadowToast.getTextOfLatestToast());
		lv.getChildAt(1).findViewById(R.id.songlist_item_down).performClick();
		// Both clicks only queued service starts; running them here starts both transfers.
		AppHost.runStartedServices();

		File mp3 = new File(AppConfig.getAfterUnZip(), "小星星.mp3");
		// Waits for both outcomes: one finished record, and the missing track in "downloadtask"
		// with state 5, which failed() checks for.
		AppHost.waitFor(() -> dao.findalldata("hasdownloadtask").size() == 1 && failed("两只老虎"));
		// The saved mp3 must have exactly the stub file's byte count, so a truncated or padded
		// write fails here.
		assertEquals(new File("stubs/webhost/data/upload/audio/erge/101.mp3").length(), mp3.length());
		DownloadGameInfo done = dao.findalldata("hasdownloadtask").get(0);
		assertEquals(mp3.getPath(), done.getFilePath());
		assertNotNull(done.getFinishTime());
		// The failed task keeps its record in "downloadtask", which leaves one row there beside
		// the finished one.
		assertEquals(1, dao.findalldata("downloadtask").size());
		assertEquals("两只老虎：下载失败", ShadowToast.getTextOfLatestToast());

		// The list rows are refreshed by posted work; idling lets them redraw with the downloaded
		// state.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.songlist_item_text).getVisibility());
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.songlist_item_down).getVisibility());
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.songlist_item_down).getVisibility());

		// Starting an already finished track only shows a toast and starts no service, which the
		// null next-started-service check confirms.
		StartDownload.start(act, info.getCategoryList().get(0).getAudioFiles().get(0));
		assertEquals("该歌曲已下载", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void downloadManager() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AppHost.waitFor(() -> main.popAdapter != null);
		AppHost.runStartedServices();
		// Three tracks: a real file that finishes, a missing one that fails, and a slow one that
		// stays running for the screen checks.
		StartDownload.start(app, app.getSoundList().get(0));
		StartDownload.start(app, track("102", "两只老虎", "erge/missing.mp3"));
		StartDownload.start(app, track("103", "数鸭子", slowUrl()));
		AppHost.runStartedServices();
		AppHost.waitFor(() -> dao.findalldata("hasdownloadtask").size() == 1 && failed("两只老虎"));

		DownloadManagerActivity act = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		tick();
		// 0xffff8800 is the text colour the selected tab gets, here the unfinished tab on open.
		assertEquals(0xffff8800, ((TextView) act.findViewById(R.id.tv_title_shouye)).getCurrentTextColor());
		// 共2个 counts the failed and the slow task; the finished track has moved to the other list.
		assertEquals("共2个", text(act, R.id.tv_downloadtaskcount));
		ListView lv = act.findViewById(R.id.lv_download);
		View slowRow = row(lv, R.id.tv_Download_musicname, "数鸭子");
		assertEquals(" 重 试 ", text(row(lv, R.id.tv_Download_musicname, "两只老虎"), R.id.bt_download));
		AppHost.waitFor(() -> task("数鸭子").getCurrentProgress() > 0);
		tick();
		assertEquals(" 暂 停 ", text(slowRow, R.id.bt_download));
		// track() gives a duration of "143", and 143 s = 2 × 60 + 23 s shows as "02:23".
		assertEquals("02:23", text(slowRow, R.id.tv_Download_lenth));
		assertEquals("1954", text(slowRow, R.id.tv_Download_count));
		ProgressBar bar = slowRow.findViewById(R.id.progressBar_download);
		// The bar's max is the slow server's Content-Length of 20000 bytes, and its progress is
		// the task's byte count.
		assertEquals(20000, bar.getMax());
		assertEquals(task("数鸭子").getCurrentProgress().intValue(), bar.getProgress());
		// The row button toggles: one click pauses and shows 继 续, a second click resumes and shows
		// 暂 停.
		slowRow.findViewById(R.id.bt_download).performClick();
		tick();
		assertEquals(" 继 续 ", text(slowRow, R.id.bt_download));
		slowRow.findViewById(R.id.bt_download).performClick();
		tick();
		assertEquals(" 暂 停 ", text(slowRow, R.id.bt_download));

		// In edit mode an item click selects the row instead of acting on it. The pause bar then
		// pauses all selected tasks, which leaves the slow task at state 3.
		act.findViewById(R.id.bt_download_manager_edit).performClick();
		lv.performItemClick(slowRow, lv.indexOfChild(slowRow), 0);
		act.findViewById(R.id.ll_download_pause).performClick();
		tick();
		assertEquals(3, task("数鸭子").getDownloadState());
		assertEquals(" 继 续 ", text(slowRow, R.id.bt_download));
		File partial = new File(task("数鸭子").getFilePath());
		// Pausing keeps the partial file; the delete below must remove both it and the records.
		assertTrue(partial.exists());
		act.findViewById(R.id.bt_download_manager_edit).performClick();
		act.findViewById(R.id.bt_download_manager_allselect).performClick();
		act.findViewById(R.id.ll_download_delete).performClick();
		tick();
		assertEquals("共0个", text(act, R.id.tv_downloadtaskcount));
		assertTrue(dao.findalldata("downloadtask").isEmpty());
		assertFalse(partial.exists());

		act.findViewById(R.id.ll_fenlei).performClick();
		tick();
		assertEquals(0xffff8800, ((TextView) act.findViewById(R.id.tv_title_fenlei)).getCurrentTextColor());
		// On the second tab the underline is translated by exactly its own width, that is, one tab
		// to the right.
		assertEquals(act.findViewById(R.id.iv_gameyemian_bottom_line).getWidth(),
				act.findViewById(R.id.iv_gameyemian_bottom_line).getTranslationX(), 0);
		ListView hv = act.findViewById(R.id.lv_hasdownload);
		View done = row(hv, R.id.tv_hasDownload_musicname, "小星星");
		assertEquals("02:05", text(done, R.id.tv_hasDownload_lenth));
		hv.performItemClick(done, 0, 0);
		// Clicking a finished row starts the music service with control 520, which is checked
		// before the start is run.
		assertEquals(520, shadowOf(app).peekNextStartedService().getIntExtra("control", 0));
		AppHost.runStartedServices();
		MusicControlService music = AppHost.service(MusicControlService.class);
		assertEquals("小星星", music.getInfo().getName());
		assertTrue(music.isPlaying());

		act.findViewById(R.id.bt_hasdownload_manager_edit).performClick();
		// While edit mode is open, back only leaves edit mode, so the activity is not finishing
		// and the edit bar is still visible.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(act.isFinishing());
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_hasdownload_manager_edit).getVisibility());
		act.findViewById(R.id.bt_hasdownload_manager_edit).performClick();
		act.findViewById(R.id.bt_hasdownload_manager_allselect).performClick();
		act.findViewById(R.id.ll_hasdownload_delete).performClick();
		tick();
		assertEquals("共0个", text(act, R.id.tv_hasdownloadtaskcount));
		assertTrue(dao.findalldata("hasdownloadtask").isEmpty());
		assertFalse(new File(AppConfig.getAfterUnZip(), "小星星.mp3").exists());
		// With edit mode closed, back now finishes the screen.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());
	}

	@Test
	public void sixDownloadAtOnceAndAFreedSlotStartsTheNextWaiting() throws Exception {
		for (int i = 1; i <= 6; i++) {
			StartDownload.start(app, track("s" + i, "慢" + i, slowUrl()));
		}
		StartDownload.start(app, track("m", "缺", "erge/missing.mp3"));
		StartDownload.start(app, track("r", "春", "gudian/302.mp3"));
		AppHost.runStartedServices();
		// Half a second of main-looper time lets the service's posted state changes land before
		// the states are read.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// The sixth slow task shares the running tasks' state 2, while the two queued after it are
		// at 12.
		assertEquals(2, task("慢6").getDownloadState());
		assertEquals(12, task("缺").getDownloadState());
		assertEquals(12, task("春").getDownloadState());

		// The service acts on the item set here, so it must be set before the servicetype start.
		app.setStopOrStartDownloadMovieItem(task("慢1"));
		app.startService(new Intent(app, DownloadService.class).putExtra("servicetype", 3));
		AppHost.runStartedServices();
		AppHost.waitFor(() -> new File(AppConfig.getAfterUnZip(), "春.mp3").exists());
		assertEquals(3, task("慢1").getDownloadState());
		assertEquals(5, task("缺").getDownloadState());
		assertNull(task("春"));
		assertEquals(2, task("慢2").getDownloadState());
	}

	@Test
	public void deletingARunningTaskStopsItAndDropsItsRecord() throws Exception {
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		StartDownload.start(app, track("103", "数鸭子", slowUrl()));
		AppHost.runStartedServices();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// Progress above zero shows the first 1000 bytes arrived, so the task is truly
		// mid-transfer when deleted.
		AppHost.waitFor(() -> task("数鸭子").getCurrentProgress() > 0);
		DownloadGameInfo running = task("数鸭子");
		app.setStopOrStartDownloadMovieItem(running);
		app.startService(new Intent(app, DownloadService.class).putExtra("servicetype", 8));
		AppHost.runStartedServices();
		assertTrue(dao.findalldata("downloadtask").isEmpty());
		// the server ends the transfer; one still running would now finish as downloaded
		for (Socket s : held) {
			s.close();
		}
		// One second lets the transfer thread see the closed stream and act before the tables are
		// read.
		Thread.sleep(1000);
		AppHost.idle();
		// The deleted item object keeps state 2 and no finished record appears.
		assertEquals(2, running.getDownloadState());
		assertTrue(dao.findalldata("hasdownloadtask").isEmpty());
	}

	@Test
	public void unmountedStorageDownloadsIntoTheCacheAndDownloadingAgainUpdatesTheRecord() throws Exception {
		// With external storage unmounted the file goes to the app's cache directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		StartDownload.start(app, track("101", "小星星", "erge/101.mp3"));
		AppHost.runStartedServices();
		AppHost.waitFor(() -> dao.findalldata("hasdownloadtask").size() == 1);
		File cached = new File(app.getCacheDir(), "小星星.mp3");
		assertEquals(cached.getPath(), dao.findalldata("hasdownloadtask").get(0).getFilePath());
		// The cached copy is removed, so the second download cannot be satisfied by the old file.
		assertTrue(cached.delete());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same id is downloaded again after mounting; the single finished record now points at
		// the external path.
		StartDownload.start(app, track("101", "小星星", "erge/101.mp3"));
		AppHost.runStartedServices();
		File mp3 = new File(AppConfig.getAfterUnZip(), "小星星.mp3");
		AppHost.waitFor(mp3::exists);
		assertEquals(mp3.getPath(), dao.findalldata("hasdownloadtask").get(0).getFilePath());
	}

	@Test
	public void managerRestoresUnfinishedTasksPaused() throws Exception {
		// Two unfinished records as a prior run would leave them: one at state 2 and one at state
		// 5.
		seed("downloadtask", "101", "小星星", BASE + "erge/101.mp3", 2);
		seed("downloadtask", "102", "两只老虎", BASE + "erge/missing.mp3", 5);
		DownloadGameInfo stored = dao.getInfos("102").get(0);
		assertEquals("两只老虎", stored.getMovieName());
		assertEquals(5, stored.getDownloadState());
		// Clears the stored file state for 两只老虎.mp3 before the manager reads the records.
		dao.deleteFileState("两只老虎.mp3");
		DownloadManagerActivity act = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		tick();
		ListView lv = act.findViewById(R.id.lv_download);
		assertEquals("共2个", text(act, R.id.tv_downloadtaskcount));
		// A restored task waits for the user: its button offers 继 续 rather than starting by
		// itself.
		assertEquals(" 继 续 ", text(row(lv, R.id.tv_Download_musicname, "两只老虎"), R.id.bt_download));
		// Resuming 小星星 from its row runs it to completion, after which the unfinished count drops
		// to one.
		row(lv, R.id.tv_Download_musicname, "小星星").findViewById(R.id.bt_download).performClick();
		AppHost.runStartedServices();
		AppHost.waitFor(() -> new File(AppConfig.getAfterUnZip(), "小星星.mp3").exists());
		tick();
		assertEquals("共1个", text(act, R.id.tv_downloadtaskcount));
		assertEquals("小星星", dao.findalldata("hasdownloadtask").get(0).getMovieName());
	}

	@Test
	public void leavingEditModeClearsTheSelection() throws Exception {
		for (String name : new String[] { "小星星", "两只老虎", "数鸭子" }) {
			seed("hasdownloadtask", name, name, BASE, 6);
		}
		DownloadManagerActivity act = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
		act.findViewById(R.id.ll_fenlei).performClick();
		tick();
		ListView hv = act.findViewById(R.id.lv_hasdownload);
		act.findViewById(R.id.bt_hasdownload_manager_edit).performClick();
		// A row is selected and edit mode is cancelled; reopening must show a zero selection
		// count.
		hv.performItemClick(hv.getChildAt(0), 0, 0);
		act.findViewById(R.id.bt_hasdownload_manager_cancle).performClick();
		act.findViewById(R.id.bt_hasdownload_manager_edit).performClick();
		tick();
		assertEquals("(0)", text(act, R.id.tv_hasdownload_deletecount));
		// After a delete and leaving edit mode, reopening still shows (0), and the first remaining
		// row is unchecked.
		hv.performItemClick(hv.getChildAt(0), 0, 0);
		act.findViewById(R.id.ll_hasdownload_delete).performClick();
		act.findViewById(R.id.bt_hasdownload_manager_edit).performClick();
		tick();
		assertEquals("共2个", text(act, R.id.tv_hasdownloadtaskcount));
		assertEquals("(0)", text(act, R.id.tv_hasdownload_deletecount));
		assertFalse(((CheckBox) hv.getChildAt(0).findViewById(R.id.cb_hasdownload)).isChecked());
	}

	/**
	 * Looks only in "downloadtask", because a failed task keeps its record there.
	 */
	private boolean failed(String name) {
		for (DownloadGameInfo d : dao.findalldata("downloadtask")) {
			if (d.getMovieName().equals(name) && d.getDownloadState() == 5) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the application's live item list rather than the database, so it sees states as the
	 * service sets them; returns null once a task has left the list.
	 */
	private DownloadGameInfo task(String name) {
		for (DownloadGameInfo d : app.getDownloadItems()) {
			if (d.getMovieName().equals(name)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Every track gets the same duration "143" and play count "1954", which the manager screen
	 * checks show as "02:23" and "1954".
	 */
	private static AudioFiles track(String id, String name, String file) {
		AudioFiles a = new AudioFiles();
		a.setId(id);
		a.setName(name);
		a.setFile(file);
		a.setDuration("143");
		a.setPlayNum("1954");
		a.setIcon("img/erge.png");
		return a;
	}

	/** A record as an earlier run left it; the helper makes the tables first, as in the service. */
	private void seed(String table, String id, String name, String url, int state) {
		// Called for its side effect before saveInfos.
		dao.taskIsExist(id);
		DownloadGameInfo d = new DownloadGameInfo();
		d.setMovieId(id);
		d.setUuid(id);
		d.setMovieName(name);
		d.setDownloadUrl(url);
		d.setFileSize("125");
		d.setPakcageName("3201");
		d.setDownloadState(state);
		dao.saveInfos(d, app, table);
	}

	/** A URL whose server sends 1000 of 20000 bytes and then stalls. */
	private String slowUrl() throws Exception {
		// Binding port 0 lets the system pick a free port. One accept thread then serves every
		// later call in the same test.
		if (slow == null) {
			slow = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
			Thread t = new Thread(() -> {
				try {
					// Each connection gets a 200 header promising 20000 bytes and then 1000 zero
					// bytes, and is left open in held so the client stalls.
					while (true) {
						Socket s = slow.accept();
						held.add(s);
						OutputStream out = s.getOutputStream();
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 20000\r\n\r\n".getBytes("UTF-8"));
						out.write(new byte[1000]);
						out.flush();
					}
				} catch (Exception e) {
					// closed by tearDown
				}
			});
			// Daemon, so a thread still blocked in accept cannot keep the test JVM alive.
			t.setDaemon(true);
			t.start();
		}
		return "http://localhost:" + slow.getLocalPort() + "/slow.mp3";
	}

	/**
	 * Runs any queued service starts, then gives posted UI updates 1.5 s of main-looper time.
	 */
	private static void tick() throws Exception {
		AppHost.runStartedServices();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Finds a row by the text in its name view among the visible children only; throws if none
	 * matches.
	 */
	private static View row(ListView lv, int nameId, String name) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (text(lv.getChildAt(i), nameId).equals(name)) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/**
	 * Accepts a row View or an Activity as the root for findViewById.
	 */
	private static String text(Object root, int id) {
		View v = root instanceof View ? ((View) root).findViewById(id)
				: ((android.app.Activity) root).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
