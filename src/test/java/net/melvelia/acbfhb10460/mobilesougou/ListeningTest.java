/*
 * Tests listening under Robolectric: the recommendation and song-list screens, PlayerAct, the
 * notification buttons and MusicControlService's playback and track changes. Screens send commands
 * as service starts, and serve() replays them. serve() builds one MusicControlService, delivers
 * each music start to it and hands back the other starts, which are download requests. Checks read
 * the service's state and its private MediaPlayer, the "sound_sp" preferences, the saved play list
 * in MyDb, CHANGE_SONG broadcasts, the notification's views and the points dialog. That dialog
 * appears when the offer wall flag ServerConfig.isActiveOpen is on and a paid track is played or
 * downloaded.
 */
package net.melvelia.acbfhb10460.mobilesougou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.melvelia.acbfhb10460.mobilesougou.a.FirstDialog;
import net.melvelia.acbfhb10460.mobilesougou.a.OfferAppConfig;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadGameInfo;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadManagerActivity;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;
import net.melvelia.acbfhb10460.mobilesougou.sqlite.MyDb;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {

	/**
	 * Notification button broadcasts use this action, and the ButtonId extra picks the button.
	 */
	private static final String BUTTON = "com.acbfhb10460.receiver.notifications.intent.action.ButtonClick";
	private Application app;
	private SharedPreferences sp;
	private ActivityController<PlayerAct> playerScreen;
	/**
	 * Built on the first music start that serve() sees and reused for the rest of the test.
	 */
	private ServiceController<MusicControlService> music;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("sound_sp", 0);
	}

	@After
	public void tearDown() throws Exception {
		// Destroys the player screen, then waits up to 2 s for its "thread" field's thread, so a
		// ticker cannot run into the next test.
		if (playerScreen != null) {
			playerScreen.destroy();
			// The thread is a private field, so it is read by reflection.
			Field ticker = PlayerAct.class.getDeclaredField("thread");
			ticker.setAccessible(true);
			((Thread) ticker.get(playerScreen.get())).join(2000);
		}
	}

	@Test
	public void recommendationListsCategoriesAndOpensOne() throws Exception {
		// main() builds the main screen and hands back the Intent it prepared for the
		// recommendation screen.
		RecommendationAct rec = Robolectric.buildActivity(RecommendationAct.class, main().mTuiJianIntent).setup().get();
		ListView lv = rec.findViewById(R.id.recom_lv);
		// app.dat holds two categories; row 1 is 故事 with three tracks.
		assertEquals(2, lv.getCount());
		assertEquals("故事", text(row(lv, 1), R.id.recomfenlei_title));
		assertEquals("音频数:3", text(row(lv, 1), R.id.recomfenlei_count));
		// The banner image loads in the background and counts as shown once the ImageView holds a
		// BitmapDrawable.
		AppHost.waitFor(() -> ((ImageView) rec.findViewById(R.id.recom_banner)).getDrawable() instanceof BitmapDrawable);
		lv.performItemClick(row(lv, 1), 1, 1);
		Intent open = shadowOf(rec).getNextStartedActivity();
		assertEquals(SongListAct.class.getName(), open.getComponent().getClassName());
		// The started song list receives the clicked category's position under
		// RecommendationAct.DATA.
		assertEquals(1, open.getIntExtra(RecommendationAct.DATA, -1));
	}

	@Test
	public void categoryCountsHiddenWhenIsDisplayIsZero() throws Exception {
		// Rewrites the raw JSON text, so it only takes effect if app.dat spells the key as
		// "isDisplay": "1" with that spacing.
		SoundInfo info = new Gson().fromJson(json().replace("\"isDisplay\": \"1\"", "\"isDisplay\": \"0\""), SoundInfo.class);
		RecommendationAct rec = Robolectric.buildActivity(RecommendationAct.class,
				new Intent(app, RecommendationAct.class).putExtra(MainActivity.Data, info)).setup().get();
		ListView lv = rec.findViewById(R.id.recom_lv);
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.recomfenlei_count).getVisibility());
	}

	@Test
	public void oneCategoryShowsItsTracksAndPlaysWithinIt() throws Exception {
		// main() is built first so the music service exists to take the play request.
		main();
		// With only one category the recommendation screen lists its tracks directly in recom_lv2.
		RecommendationAct rec = oneCategory(oneCategoryInfo());
		assertEquals("儿歌", text(rec.findViewById(R.id.recom_fenlei_name)));
		assertEquals("音频数3", text(rec.findViewById(R.id.recom_fenlei_length)));
		ListView lv = rec.findViewById(R.id.recom_lv2);
		assertEquals("两只老虎", text(row(lv, 1), R.id.songlist_item_songtitle));
		lv.performItemClick(row(lv, 1), 1, 1);
		serve();
		MusicControlService s = music.get();
		assertTrue(s.isPlaying());
		assertEquals("两只老虎", s.getInfo().getName());
		// Playing inside one category loads only that category's three tracks into the service
		// list, and the same three into MyDb.
		assertEquals(3, s.getList().size());
		assertEquals(Arrays.asList("小星星", "两只老虎", "数鸭子"), savedList());
		rec.findViewById(R.id.recom_down_all).performClick();
		// With the wall on, downloading the whole category asks for 2 coins on this screen and
		// queues no download.
		assertSame(rec, pointsDialog(2).context);
		assertTrue(serve().isEmpty());
	}

	@Test
	public void downloadAllQueuesWhenTheWallIsOffOrTheTracksAreFree() throws Exception {
		// With the wall flag at 0 every track is queued without a dialog, from both screens.
		ServerConfig.isActiveOpen = 0;
		oneCategory(oneCategoryInfo()).findViewById(R.id.recom_down_all).performClick();
		assertEquals(Arrays.asList("小星星", "两只老虎", "数鸭子"), names(serve()));
		songList(1).findViewById(R.id.songlist_down_all).performClick();
		assertEquals(Arrays.asList("龟兔赛跑", "小红帽", "三只小猪"), names(serve()));
		ServerConfig.isActiveOpen = 1;
		SoundInfo free = oneCategoryInfo();
		// Dropping the third track leaves tracks that download with the wall on and show no
		// dialog.
		free.getCategoryList().get(0).getAudioFiles().remove(2);
		oneCategory(free).findViewById(R.id.recom_down_all).performClick();
		assertEquals(Arrays.asList("小星星", "两只老虎"), names(serve()));
		assertNull(pointsDialog(-1));
	}

	@Test
	public void songListShowsCategoryAndPlaysWithinWholeList() throws Exception {
		MainActivity main = main();
		RecommendationAct rec = Robolectric.buildActivity(RecommendationAct.class, main.mTuiJianIntent).setup().get();
		ListView recLv = rec.findViewById(R.id.recom_lv);
		recLv.performItemClick(row(recLv, 1), 1, 1);
		SongListAct list = Robolectric.buildActivity(SongListAct.class, shadowOf(rec).getNextStartedActivity()).setup().get();
		assertEquals("故事", text(list.findViewById(R.id.songlist_fenlei_name)));
		assertEquals("音频数:3", text(list.findViewById(R.id.songlist_fenlei_length)));
		ListView lv = list.findViewById(R.id.songlist_lv);
		// "05:05" and "4102" are the first story track's duration and play count from app.dat.
		assertEquals("05:05", text(row(lv, 0), R.id.songlist_item_songduration));
		assertEquals("4102", text(row(lv, 0), R.id.songlist_item_palycount));
		lv.performItemClick(row(lv, 0), 0, 0);
		serve();
		MusicControlService s = music.get();
		assertEquals("龟兔赛跑", s.getInfo().getName());
		// Playing from the song list loads all six tracks of both categories into the service
		// list.
		assertEquals(6, s.getList().size());
		assertTrue(s.isPlaying());
		// The overlay marks only the playing row.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.songlist_item_mengban).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.songlist_item_mengban).getVisibility());
		assertEquals("龟兔赛跑", text(list.findViewById(R.id.songlist_song_bottom_songname)));
		// The bottom control sends a play/pause start, so the service stops playing once it is
		// served.
		list.findViewById(R.id.songlist_song_bottom_control).performClick();
		serve();
		assertFalse(s.isPlaying());
		list.findViewById(R.id.songlist_song_bottom_songlist).performClick();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
		list.findViewById(R.id.songlist_down_all).performClick();
		// Downloading this whole list asks for 6 coins.
		pointsDialog(6);
		list.findViewById(R.id.songlist_down_manager).performClick();
		assertEquals(DownloadManagerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.songlist_player).performClick();
		assertEquals(PlayerAct.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		list.findViewById(R.id.songlist_back).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void rowDownloadButtonQueuesOrAsksForPointsAndDownloadedRowsAreMarked() throws Exception {
		// Row 1 of the story list asks for 3 coins until its id "202" is saved to the
		// listened-songs file; after that it is queued like row 0.
		SongListAct list = songList(1);
		ListView lv = list.findViewById(R.id.songlist_lv);
		row(lv, 1).findViewById(R.id.songlist_item_down).performClick();
		assertSame(list, pointsDialog(3).context);
		assertTrue(serve().isEmpty());
		OfferAppConfig.saveObjectToFile(app.getPackageName(), OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME,
				new ArrayList<>(Arrays.asList("202")));
		row(lv, 1).findViewById(R.id.songlist_item_down).performClick();
		row(lv, 0).findViewById(R.id.songlist_item_down).performClick();
		assertEquals(Arrays.asList("小红帽", "龟兔赛跑"), names(serve()));
		// An empty file under the download folder counts as downloaded. The theSongDowned
		// broadcast makes the list re-check, so row 2 shows its text in place of the download
		// button.
		downloaded("三只小猪");
		app.sendBroadcast(new Intent(AppConfig.theSongDowned));
		AppHost.idle();
		assertEquals(View.GONE, row(lv, 2).findViewById(R.id.songlist_item_down).getVisibility());
		assertEquals(View.VISIBLE, row(lv, 2).findViewById(R.id.songlist_item_text).getVisibility());
	}

	@Test
	public void playerShowsTheTrackAndDrivesTheService() throws Exception {
		main();
		PlayerAct pa = openPlayer();
		MusicControlService s = music.get();
		Thread.sleep(500);
		pa.findViewById(R.id.player_control).performClick();
		serve();
		assertTrue(s.isPlaying());
		assertEquals("小星星", text(pa.findViewById(R.id.player_song_title)));
		assertEquals("02:05", text(pa.findViewById(R.id.player_totaltime)));
		SeekBar seek = pa.findViewById(R.id.player_seekbar);
		// The seek bar counts seconds, so 125 matches the "02:05" total (2 × 60 + 5). After
		// seeking to 60, the player's millisecond position / 1000 must be 60.
		assertEquals(125, seek.getMax());
		AppHost.waitFor(() -> pa.findViewById(R.id.player_background).getBackground() instanceof BitmapDrawable
				&& ((ImageView) pa.findViewById(R.id.player_iv)).getDrawable() instanceof BitmapDrawable);
		// The player's ticker moves the bar off zero once playback is under way, so the seek below
		// is not overwritten by a stale tick.
		AppHost.waitFor(() -> seek.getProgress() >= 1);
		seek.setProgress(60);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		serve();
		assertEquals(60, player(s).getCurrentPosition() / 1000);
		pa.findViewById(R.id.player_next_song).performClick();
		serve();
		assertEquals("两只老虎", text(pa.findViewById(R.id.player_song_title)));
		assertEquals("01:38", text(pa.findViewById(R.id.player_totaltime)));
		pa.findViewById(R.id.player_last_song).performClick();
		serve();
		assertEquals("小星星", s.getInfo().getName());
		pa.findViewById(R.id.player_control).performClick();
		serve();
		assertFalse(s.isPlaying());
		pa.findViewById(R.id.player_control).performClick();
		serve();
		assertTrue(s.isPlaying());
	}

	@Test
	public void modeButtonCyclesAndIsRememberedAndDownloadButtonQueuesOrAsks() throws Exception {
		main();
		PlayerAct pa = openPlayer();
		// Toasts in click order; each click stores (i + 1) % 3, giving 1, 2, 0.
		String[] modes = { "随机播放", "单曲循环", "循环播放" };
		for (int i = 0; i < 3; i++) {
			pa.findViewById(R.id.player_play_model).performClick();
			assertEquals("当前列表为" + modes[i], ShadowToast.getTextOfLatestToast());
			assertEquals((i + 1) % 3, sp.getInt(PlayerAct.modelDrawableSp, -1));
		}
		// A fourth click stores 1 again, and a fresh player reads it back as modelIndex 1.
		pa.findViewById(R.id.player_play_model).performClick();
		pa = openPlayer();
		assertEquals(1, pa.modelIndex);
		// The first track downloads freely, while the third, reached by two next clicks, asks for
		// 2 coins and queues nothing.
		pa.findViewById(R.id.player_down).performClick();
		assertEquals(Arrays.asList("小星星"), names(serve()));
		pa.findViewById(R.id.player_next_song).performClick();
		pa.findViewById(R.id.player_next_song).performClick();
		serve();
		pa.findViewById(R.id.player_down).performClick();
		assertSame(pa, pointsDialog(2).context);
		assertTrue(serve().isEmpty());
	}

	@Test
	public void playerPopupPlaysTheChosenRowOrAsksForPointsThere() throws Exception {
		main();
		PlayerAct pa = openPlayer();
		pa.findViewById(R.id.player_song_list).performClick();
		assertTrue(pa.popList.isShowing());
		ListView lv = pa.popList.getContentView().findViewById(R.id.player_pop_list_lv);
		// Popup position 3 is 龟兔赛跑, the first story track, which plays; position 4, 小红帽, is loaded
		// but held back by a 3-coin dialog.
		lv.performItemClick(null, 3, 3);
		serve();
		MusicControlService s = music.get();
		assertTrue(s.isPlaying());
		assertEquals("龟兔赛跑", text(pa.findViewById(R.id.player_song_title)));
		lv.performItemClick(null, 4, 4);
		serve();
		assertFalse(s.isPlaying());
		assertEquals("小红帽", s.getInfo().getName());
		assertSame(pa, pointsDialog(3).context);
	}

	@Test
	public void serviceStreamsOrPlaysTheDownloadedFileAndGoesOnAtTheEnd() throws Exception {
		// The first track streams from its URL. After playing, 121 s of looper time reaches the
		// end of the track, and the service moves to index 1. That track is then read from the
		// local file made here, so the data source is the file path.
		File local = downloaded("两只老虎");
		MainActivity main = main();
		MusicControlService s = music.get();
		MediaPlayer mp = player(s);
		assertEquals(DataSource.toDataSource("http://www.adserver.example/upload/audio/erge/101.mp3"), shadowOf(mp).getDataSource());
		main.findViewById(R.id.main_bottom_control).performClick();
		serve();
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		assertTrue(s.isPlaying());
		assertEquals(DataSource.toDataSource(local.getAbsolutePath()), shadowOf(mp).getDataSource());
		assertEquals(Arrays.asList(0, 1), indexes());
		// The notification shows the new track's name and its play count.
		assertEquals("两只老虎 2870", notice());
		assertEquals(1, sp.getInt(AppConfig.lastSongIndex, -1));
		assertEquals("102", sp.getString(AppConfig.lastSongId, null));
		// The next change lands on 数鸭子, which is paid, so it stays paused and the main screen
		// shows a 2-coin dialog.
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		assertEquals("数鸭子", s.getInfo().getName());
		assertFalse(s.isPlaying());
		assertSame(main, pointsDialog(2).context);
		// Seeking to 30000 ms and destroying the service saves 30000 / 1000 = 30 as the last
		// position.
		mp.seekTo(30000);
		AppHost.idle();
		music.destroy();
		assertEquals(30, sp.getInt(AppConfig.lastSongPosition, -1));
	}

	@Test
	public void trackEndFollowsTheSavedMode() throws Exception {
		ServerConfig.isActiveOpen = 0;
		main().findViewById(R.id.main_bottom_control).performClick();
		serve();
		MusicControlService s = music.get();
		// Saved mode 2 is the mode whose toast was 单曲循环, and at track end it replays index 0. Mode
		// 1, whose toast was 随机播放, still moves on, which adds a third change broadcast.
		sp.edit().putInt(PlayerAct.modelDrawableSp, 2).commit();
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		assertEquals(Arrays.asList(0, 0), indexes());
		assertTrue(s.isPlaying());
		sp.edit().putInt(PlayerAct.modelDrawableSp, 1).commit();
		ShadowLooper.idleMainLooper(121, TimeUnit.SECONDS);
		assertEquals(3, indexes().size());
		assertTrue(s.isPlaying());
	}

	@Test
	public void paidTrackPlaysOnlyWhenUnlockedOrTheWallIsOff() throws Exception {
		main();
		SongListAct list = songList(1);
		ListView lv = list.findViewById(R.id.songlist_lv);
		MusicControlService s = music.get();
		lv.performItemClick(row(lv, 1), 1, 1);
		serve();
		assertFalse(s.isPlaying());
		assertSame(list, pointsDialog(3).context);
		OfferAppConfig.saveObjectToFile(app.getPackageName(), OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME,
				new ArrayList<>(Arrays.asList("202")));
		lv.performItemClick(row(lv, 1), 1, 1);
		serve();
		assertTrue(s.isPlaying());
		ServerConfig.isActiveOpen = 0;
		lv.performItemClick(row(lv, 2), 2, 2);
		serve();
		assertEquals("三只小猪", s.getInfo().getName());
		assertTrue(s.isPlaying());
	}

	@Test
	public void notificationNextAndPlayPause() throws Exception {
		main().findViewById(R.id.main_bottom_control).performClick();
		serve();
		MusicControlService s = music.get();
		// ButtonId 769 moves to the next track; 770 toggles play and pause.
		app.sendBroadcast(new Intent(BUTTON).putExtra("ButtonId", 769));
		AppHost.idle();
		assertEquals("两只老虎 2870", notice());
		assertTrue(s.isPlaying());
		app.sendBroadcast(new Intent(BUTTON).putExtra("ButtonId", 770));
		AppHost.idle();
		assertFalse(s.isPlaying());
		app.sendBroadcast(new Intent(BUTTON).putExtra("ButtonId", 770));
		AppHost.idle();
		assertTrue(s.isPlaying());
		// After the service is destroyed, none of the receivers for the button action is its
		// ButtonBroadcastReceiver.
		music.destroy();
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(BUTTON))) {
			assertFalse(r instanceof MusicControlService.ButtonBroadcastReceiver);
		}
	}

	@Test
	public void downloadedTrackPlaysOfflineAndOneThatFailsToLoadDoesNotStart() throws Exception {
		ServerConfig.isActiveOpen = 0;
		// The stream for track 102 is made to fail on load, so that track becomes current but
		// never plays.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://www.adserver.example/upload/audio/erge/102.mp3"),
				new IOException("unreachable"));
		downloaded("数鸭子");
		MainActivity main = main();
		MusicControlService s = music.get();
		main.findViewById(R.id.main_bottom_nextsong).performClick();
		serve();
		assertEquals("两只老虎", s.getInfo().getName());
		assertFalse(s.isPlaying());
		// With no active network the next track, 数鸭子, still plays from its local file.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		main.findViewById(R.id.main_bottom_nextsong).performClick();
		serve();
		assertEquals("数鸭子", s.getInfo().getName());
		assertTrue(s.isPlaying());
	}

	@Test
	public void playerOpenedBeforeTheServiceRunsIgnoresDownload() throws Exception {
		playerScreen = Robolectric.buildActivity(PlayerAct.class).setup();
		playerScreen.get().findViewById(R.id.player_down).performClick();
		// The only start recorded is the player's own start with control 519; its download button
		// adds none before the service has run.
		assertEquals(519, shadowOf(app).getNextStartedService().getIntExtra("control", -1));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void newTracksAreQueuedWhileListeningOrOnWifi() throws Exception {
		MainActivity main = main();
		// With BIAN_TING_BIAN_DOWN on, each next-track change also queues that track for download.
		sp.edit().putBoolean(AppConfig.BIAN_TING_BIAN_DOWN, true).commit();
		main.findViewById(R.id.main_bottom_nextsong).performClick();
		assertEquals(Arrays.asList("两只老虎"), names(serve()));
		assertEquals("两只老虎 2870", notice());
		// With only IS_WIFI_DOWN on, nothing is queued until the active network is a connected
		// Wi-Fi one.
		sp.edit().putBoolean(AppConfig.BIAN_TING_BIAN_DOWN, false).putBoolean(AppConfig.IS_WIFI_DOWN, true).commit();
		main.findViewById(R.id.main_bottom_nextsong).performClick();
		assertTrue(serve().isEmpty());
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		main.findViewById(R.id.main_bottom_nextsong).performClick();
		assertEquals(Arrays.asList("龟兔赛跑"), names(serve()));
	}

	private MainActivity main() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// popAdapter is set off the main thread; waiting for it means the main screen has finished
		// loading before the service starts are served.
		AppHost.waitFor(() -> main.popAdapter != null);
		serve();
		return main;
	}

	private PlayerAct openPlayer() throws Exception {
		// tearDown destroys any earlier player and joins its thread, so only one PlayerAct is live
		// at a time.
		tearDown();
		playerScreen = Robolectric.buildActivity(PlayerAct.class).setup();
		serve();
		return playerScreen.get();
	}

	private RecommendationAct oneCategory(SoundInfo info) {
		return Robolectric.buildActivity(RecommendationAct.class,
				new Intent(app, RecommendationAct.class).putExtra(MainActivity.Data, info)).setup().get();
	}

	private SongListAct songList(int pos) throws Exception {
		return Robolectric.buildActivity(SongListAct.class, new Intent(app, SongListAct.class)
				.putExtra(RecommendationAct.SoundInfoDATA, new Gson().fromJson(json(), SoundInfo.class))
				.putExtra(RecommendationAct.DATA, pos)).setup().get();
	}

	private SoundInfo oneCategoryInfo() throws Exception {
		SoundInfo info = new Gson().fromJson(json(), SoundInfo.class);
		// Removing category 1 leaves the single 儿歌 category.
		info.getCategoryList().remove(1);
		return info;
	}

	private static String json() throws Exception {
		// Reads the plain asset from the source tree, relative to the working directory the tests
		// run in.
		return new String(Files.readAllBytes(new File("src/main/assets/app.dat").toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the music service's starts as the system does; returns the download starts (queued tracks). */
	private List<Intent> serve() {
		List<Intent> downloads = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (!intent.getComponent().getClassName().equals(MusicControlService.class.getName())) {
				downloads.add(intent);
				continue;
			}
			// The controller is created from the first music start only; each later start,
			// including that first one, is delivered through startCommand.
			if (music == null) {
				music = Robolectric.buildService(MusicControlService.class, intent).create();
			}
			music.withIntent(intent).startCommand(0, 1);
			// Idling after each start lets the service's posted work finish before the next
			// command arrives.
			AppHost.idle();
		}
		return downloads;
	}

	private static List<String> names(List<Intent> downloads) {
		List<String> names = new ArrayList<>();
		for (Intent intent : downloads) {
			// Download starts carry their DownloadGameInfo under the "downloadurl" extra.
			names.add(((DownloadGameInfo) intent.getSerializableExtra("downloadurl")).getMovieName());
		}
		return names;
	}

	private List<Integer> indexes() {
		List<Integer> indexes = new ArrayList<>();
		// All broadcasts since the test began are recorded, so the list holds every track change
		// in order.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (AppConfig.CHANGE_SONG.equals(intent.getAction())) {
				indexes.add(intent.getIntExtra("song_index", -1));
			}
		}
		return indexes;
	}

	private List<String> savedList() {
		List<String> names = new ArrayList<>();
		// try-with-resources closes the cursor even if a column lookup fails.
		try (Cursor c = new MyDb(app).query()) {
			while (c.moveToNext()) {
				names.add(c.getString(c.getColumnIndex(MyDb.DB_TABLE_FIELD_SONG_name)));
			}
		}
		return names;
	}

	private String notice() {
		// The notification is found by the layout id used as its id. Its RemoteViews are inflated
		// into a throwaway FrameLayout so the texts can be read.
		View v = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(R.layout.notification_item)
				.contentView.apply(app, new FrameLayout(app));
		return text(v.findViewById(R.id.notify_songname)) + " " + text(v.findViewById(R.id.notify_songclickcount));
	}

	private static File downloaded(String name) throws Exception {
		File file = new File(AppConfig.getAfterUnZip(), name + ".mp3");
		// The folder may not exist yet, so it is made before the empty file is created.
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file;
	}

	/** The points dialog on show, checked for the coins it asks for and then closed; null when none shows. */
	private static FirstDialog pointsDialog(int coins) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		FirstDialog content = find(dialog.getWindow().getDecorView());
		assertEquals(coins, content.needScore);
		// Dismissing means a later call returns null unless a new dialog has opened.
		dialog.dismiss();
		return content;
	}

	/**
	 * Depth-first search of the dialog's view tree for the first FirstDialog.
	 */
	private static FirstDialog find(View view) {
		if (view instanceof FirstDialog) {
			return (FirstDialog) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			FirstDialog found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static MediaPlayer player(MusicControlService service) throws Exception {
		// The service keeps its MediaPlayer in a private field, read here by reflection.
		Field field = MusicControlService.class.getDeclaredField("player");
		field.setAccessible(true);
		return (MediaPlayer) field.get(service);
	}

	private static View row(ListView lv, int position) {
		// Builds a fresh row from the adapter with no recycled view, so rows outside the visible
		// area can be read too.
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View row, int id) {
		return text(row.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
