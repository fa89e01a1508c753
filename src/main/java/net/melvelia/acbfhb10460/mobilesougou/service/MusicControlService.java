/*
 * Runs music playback in the background: onStartCommand reads a control code from each intent and
 * drives one shared MediaPlayer over the song list and index it keeps. newMusic must run before
 * play, because it loads the song (a local mp3 if one matches, else a stream), sets the prepared
 * flag that play checks, and tells PlayerAct and broadcast receivers about the change. play only
 * starts paid songs once canPlay finds them unlocked, and otherwise asks the visible screen to
 * handle it. Each change rebuilds an ongoing foreground notification whose buttons come back to
 * ButtonBroadcastReceiver as broadcasts.
 */
package net.melvelia.acbfhb10460.mobilesougou.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.framework.util.AndroidUtil;
import android.framework.util.Mylog;
import android.framework.util.UrlUtil;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.melvelia.acbfhb10460.mobilesougou.MainActivity;
import net.melvelia.acbfhb10460.mobilesougou.PlayerAct;
import net.melvelia.acbfhb10460.mobilesougou.R;
import net.melvelia.acbfhb10460.mobilesougou.SongListAct;
import net.melvelia.acbfhb10460.mobilesougou.a.AppPackageInfoTool;
import net.melvelia.acbfhb10460.mobilesougou.a.OfferAppConfig;
import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.juhe.ServerConfig;
import net.melvelia.acbfhb10460.mobilesougou.sqlite.MyDb;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;
import net.melvelia.acbfhb10460.mobilesougou.utils.StartDownload;

/**
 * 音乐播放器服务 1.初始化播放器和通知 2.创建音乐强控按钮广播事件 3.初始化歌曲列表、播放器，以及更新歌曲，更新通知、发送广播等
 */
public class MusicControlService extends Service {

	// 进度条刷新是回退, 快进
	public static final int SEEK_BACK = 256;
	/**
	 * Only SEEK_USER is sent by this class; SEEK_GO and SEEK_BACK move the current position by
	 * 10000 ms.
	 */
	public static final int SEEK_GO = 257;
	public static final int SEEK_USER = 258;

	/**
	 * Compared with where; when they match, a locked song is reported to PlayerAct.mHandler
	 * instead of the list or main screens.
	 */
	public static int POP = 1; // 弹出列表播放

	private SharedPreferences sp, adPreferences;
	private MediaPlayer player;
	private int musicIndex;// 歌曲索引
	private List<AudioFiles> list;// 歌曲列表
	private List<String> songIdList;
	private boolean isLocalFile;
	/**
	 * Set only after prepare() returns in newMusic; play() does nothing while it is false.
	 */
	private boolean prepared;// 当前歌曲是否准备好

	/*
	 * 通知使用
	 */
	private NotificationManager notificationManager;
	private Notification notification;
	private RemoteViews contentView;

	private ButtonBroadcastReceiver bReceiver; // 按钮消息接收类

	SoundApplication app;

	/**
	 * Taken from the "pop" extra of each non-null start intent, defaulting to 0, and read by
	 * play() to pick which handler gets the locked-song message.
	 */
	public int where;

	SoundInfo info;

	@Override
	public void onCreate() {
		super.onCreate();
		// initPlayer runs before sp is assigned; this works because the completion listener reads
		// sp only when a song ends.
		adPreferences = getSharedPreferences("aboutad", MODE_PRIVATE);
		initPlayer();
		app = (SoundApplication) this.getApplication();
		app.setMusicService(this);
		sp = getSharedPreferences("sound_sp", MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		initButtonReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bReceiver);
		// Saved in seconds, and before release(), which sets player to null.
		sp.edit().putInt("last_song_position", player.getCurrentPosition() / 1000).commit();
		release();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// A null intent comes when the system restarts the service; it is passed on with flags
			// set to 1 and no control is handled.
			return super.onStartCommand(intent, 1, startId);
		} else
			where = intent.getIntExtra("pop", 0);
		int control = intent.getIntExtra("control", -1);
		if (-1 == control)
			return super.onStartCommand(intent, flags, startId);
		// The intent carries the whole new list, which is also written to MyDb before the chosen
		// index is loaded; is_start_song false loads the song without starting it.
		if (control == AppConfig.CONTROL_VALUE_CHANGEMUSIC) {// 更新
			musicIndex = intent.getIntExtra("musicindex", -1);
			list = (List<AudioFiles>) intent.getSerializableExtra("song_list");
			MyDb db = new MyDb(this);
			if (list != null)
				db.insert(list);
			if (db != null)
				db.close();
			if (-1 == musicIndex)
				return super.onStartCommand(intent, flags, startId);
			newMusic();
			if (intent.getBooleanExtra("is_start_song", true))
				play();
			createNotification();
		}
		// Uses the list already held, so a list must have come in an earlier intent.
		if (control == AppConfig.CONTROL_VALUE_HUANGE) {// 更新
			musicIndex = intent.getIntExtra("musicindex", -1);
			if (-1 == musicIndex)
				return super.onStartCommand(intent, flags, startId);
			newMusic();
			play();
			createNotification();
		} else if (control == AppConfig.CONTROL_VALUE_PAUSE) {// 暂停
			pause();
		} else if (control == AppConfig.CONTROL_VALUE_PLAY) {// 播放
			play();
		} else if (control == AppConfig.CONTROL_VALUE_LAST) {// 上一曲
			prevMusic();
		} else if (control == AppConfig.CONTROL_VALUE_NEXT) {// 下一曲
			nextMusic();
		} else if (control == AppConfig.CONTROL_VALUE_SEEKUSER) {// 快进或回退
			int pos = intent.getIntExtra("currentposition", -1);
			if (-1 == pos)
				return super.onStartCommand(intent, flags, startId);
			// The extra is in seconds and MediaPlayer seeks in milliseconds, so 42 becomes 42000.
			seekTo(SEEK_USER, pos * 1000);
		} else if (control == AppConfig.SONG_CURRENT_POSITION) {// 信息
			// This branch reads PlayerAct.handler without a null check, so PlayerAct must have set
			// it; seeking to the current position then sends it a progress update as well.
			Message msg = PlayerAct.handler.obtainMessage();
			msg.arg1 = musicIndex;
			msg.what = AppConfig.WHAT_CHANGEMUSIC;
			PlayerAct.handler.sendMessage(msg);
			if (player != null)
				seekTo(SEEK_USER, player.getCurrentPosition());
		} else if (control == AppConfig.startlastSong) {
			musicIndex = intent.getIntExtra("musicindex", -1);
			list = (List<AudioFiles>) intent.getSerializableExtra("song_list");
			if (-1 == musicIndex)
				return super.onStartCommand(intent, flags, startId);
			newMusic();
			int pos = intent.getIntExtra("currentposition", -1);
			createNotification();
			if (-1 == pos)
				return super.onStartCommand(intent, flags, startId);

			seekTo(SEEK_USER, pos * 1000);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 初始化播放器
	 */
	private void initPlayer() {
		if (player == null) {
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// modelDrawableSp picks what happens at the end of a song: 0 goes to the next song
				// with wrap-around, 1 picks a random index in 0..size-1 (it may repeat the same
				// song), and any other value reloads and replays the current one.
				if (sp.getInt("modelDrawableSp", 0) == 0) {
					nextMusic();
				} else if (sp.getInt("modelDrawableSp", 0) == 1) {
					Random random = new Random();
					musicIndex = random.nextInt(list.size());
					newMusic();
					play();
				} else {
					newMusic();
					play();
				}
			}
		});
		player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer arg0, int arg1) {
				// 缓冲中改变时
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				return false;
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer arg0) {
			}
		});
	}

	/**
	 * 更新音乐
	 */
	private void newMusic() {
		if (player == null) {
			initPlayer();
		}
		// reset() clears the previous data source so setDataSource can be called again on the same
		// player.
		player.reset();
		try {
			isLocalFile = false;
			prepared = false;
			AudioFiles song = list.get(musicIndex);
			File musicDir = new File(AppConfig.getAfterUnZip());
			File[] files = musicDir.listFiles();
			// 优先使用本地已下载的文件，否则在线播放
			for (int i = 0; files != null && i < files.length; i++) {
				// A local file matches when its name minus ".mp3" equals the song name, so
				// "Song.mp3" matches a song named "Song"; the first match wins.
				if (files[i].getName().endsWith(".mp3")) {
					if (song.getName().equals(files[i].getName().substring(0, files[i].getName().lastIndexOf(".mp3")))) {
						player.setDataSource(files[i].getAbsolutePath());
						isLocalFile = true;
						break;
					}
				}
			}
			if (!isLocalFile) {
				// Streams from the saved "baseurl" joined with the song's file path.
				Uri uri = Uri.parse(UrlUtil.getAbsoluteUrl(sp.getString("baseurl", ""), song.getFile()));
				player.setDataSource(this, uri);
			}
			// prepare() blocks until the source is ready; if it throws, the catch below leaves
			// prepared false and nothing is broadcast.
			player.prepare();
			prepared = true;
			// 广播通知歌曲更新
			Intent mIntent = new Intent("com.acbfhb10460.receiver.action.changeMusic");
			mIntent.putExtra("song_index", musicIndex);
			sendBroadcast(mIntent);
			// 发送消息通知PlayerAct更新
			if (PlayerAct.handler != null) {
				Message msg = PlayerAct.handler.obtainMessage();
				msg.arg1 = musicIndex;
				msg.arg2 = player.getCurrentPosition();
				msg.what = AppConfig.WHAT_CHANGEMUSIC;
				PlayerAct.handler.sendMessage(msg);
			}

			// Any true biantingbianxia starts a download; wifiautodown alone does so only on a
			// Wi-Fi connection.
			if (sp.getBoolean("wifiautodown", false) && sp.getBoolean("biantingbianxia", false)) {
				StartDownload.start(MusicControlService.this, list.get(musicIndex));
			} else if (sp.getBoolean("biantingbianxia", false)) {
				StartDownload.start(MusicControlService.this, list.get(musicIndex));
			} else if (sp.getBoolean("wifiautodown", false) && AndroidUtil.isConnectWifi(MusicControlService.this)) {
				StartDownload.start(MusicControlService.this, list.get(musicIndex));
			}

			createNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放音乐
	 */
	private void play() {
		// A locked song is turned into message 0xff with arg1 the index, arg2 its coin value and
		// obj a one-item list holding its id; the coin text must parse as an int here.
		if (!canPlay()) {// 不能播放的
			Message msg = new Message();
			List<String> songIdList = new ArrayList<String>();
			songIdList.add(list.get(musicIndex).getId());
			msg.arg1 = musicIndex;
			msg.obj = songIdList;
			msg.what = 0xff;
			int needScore = Integer.parseInt(list.get(musicIndex).getCoin());
			msg.arg2 = needScore;
			// The message goes out only while this app's package owns the top activity; the first
			// match among PlayerAct (when where is POP), SongListAct if its handler is set, and
			// MainActivity gets it.
			if (isForeground(AppPackageInfoTool.getPackageName(getApplicationContext()))) {
				if (where == POP) {
					PlayerAct.mHandler.sendMessage(msg);
				}else if (SongListAct.handler != null) {
					SongListAct.handler.sendMessage(msg);
				} else {
					MainActivity.handler.sendMessage(msg);
				}
			} else {
				Mylog.d("test", "不能播放！");
			}
		} else {
			if (player != null && prepared) {
				// Only a stream needs a network; a local file plays without one.
				if(!isLocalFile && !AndroidUtil.isConnectInternet(this)){
					Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
				}else{
					player.start();
					// Index and song id are saved only when playback actually starts, so they
					// always point at a song that was unlocked.
					sp.edit().putInt("last_song_index", musicIndex).commit();
					sp.edit().putString(AppConfig.lastSongId, list.get(musicIndex).getId()).commit();
					createNotification();
				}
			}
		}
	}

	/**
	 * 暂停音乐
	 */
	private void pause() {
		if (player != null) {
			if (player.isPlaying()) {
				player.pause();
			}
			createNotification();
		}
	}

	/**
	 * 停止音乐
	 */
	private void stop() {
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * 调整播放 当前时间
	 * 
	 * @param seekType
	 */
	private void seekTo(int seekType, Integer position) {
		if (player != null) {
			if (seekType == SEEK_GO) {
				// 快进10秒
				player.seekTo(player.getCurrentPosition() + 10000);
			} else if (seekType == SEEK_BACK) {
				// 退后10秒
				player.seekTo(player.getCurrentPosition() - 10000);
			} else if (seekType == SEEK_USER) {
				// position is in milliseconds here, unlike the seconds of the intent extra.
				player.seekTo(position);
			}
			if (PlayerAct.handler != null) {
				Message msg = PlayerAct.handler.obtainMessage();
				// Progress goes to PlayerAct in whole seconds.
				msg.arg1 = player.getCurrentPosition() / 1000;
				msg.what = AppConfig.WHAT_CHANGEPROGRESS;
				PlayerAct.handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 退出了
	 */
	private void release() {
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();
			player = null;
		}
	}

	/**
	 * 下一首
	 */
	private void nextMusic() {
		musicIndex++;
		// Wraps past the end: with 5 songs, index 4 becomes 5 and then 0.
		if (musicIndex == list.size()) {
			musicIndex = 0;
		}
		newMusic();
		play();
	}

	/**
	 * 上一首
	 */
	private void prevMusic() {
		musicIndex--;
		// Wraps before the start: with 5 songs, index 0 becomes -1 and then 4.
		if (musicIndex == -1) {
			musicIndex = list.size() - 1;
		}
		newMusic();
		play();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 创建通知通知
	 */
	public void createNotification() {
		// Rebuilt on each call from list and musicIndex, so a list must be loaded before any call.
		notification = new Notification(R.drawable.icon, list.get(musicIndex).getName(), System.currentTimeMillis());
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notify_songname, list.get(musicIndex).getName());
		contentView.setTextViewText(R.id.notify_songclickcount, list.get(musicIndex).getPlayNum());
		notification.contentView = contentView;
		// On GINGERBREAD and earlier the control buttons are hidden, and only the title, play
		// count and artwork show.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			contentView.setViewVisibility(R.id.notify_control_layout, View.GONE);
		} else {
			contentView.setViewVisibility(R.id.notify_control_layout, View.VISIBLE);
			// 控制按钮
			if (player != null && player.isPlaying()) {
				contentView.setImageViewResource(R.id.notification_control, R.drawable.icon_notify_play);
			} else {
				// The icon follows the player's state when this is built, so callers rebuild the
				// notification after each play or pause.
				contentView.setImageViewResource(R.id.notification_control, R.drawable.icon_notify_pause);
			}
		}

		Intent buttonIntent = new Intent("com.acbfhb10460.receiver.notifications.intent.action.ButtonClick");

		// 逐首播放按钮
		buttonIntent.putExtra("ButtonId", AppConfig.BUTTON_NEXT_ID);
		// All three buttons share one action and differ only in the ButtonId extra; PendingIntents
		// that differ only in extras are treated as one, so request codes 1, 2 and 3 keep them
		// apart, and FLAG_UPDATE_CURRENT refreshes each one's extra.
		PendingIntent nextIntent = PendingIntent.getBroadcast(this, 1, buttonIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.notification_next, nextIntent);

		// 播放，暂停按钮
		buttonIntent.putExtra("ButtonId", AppConfig.BUTTON_PLAY_ID);
		PendingIntent playIntent = PendingIntent.getBroadcast(this, 2, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.notification_control, playIntent);
		// 关闭按钮
		buttonIntent.putExtra("ButtonId", AppConfig.BUTTON_CLOSE_ID);
		PendingIntent closeIntent = PendingIntent.getBroadcast(this, 3, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.notification_close, closeIntent);
		// 跳转到主页面
		Intent openIntent = new Intent(this, MainActivity.class);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		openIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openIntent, 0);
		notification.contentIntent = pendingIntent;
		// The same id is used for startForeground and for notify, so each rebuild and the artwork
		// update replace one notification.
		startForeground(R.layout.notification_item, notification);
		notificationManager.notify(R.layout.notification_item, notification);

		// The cover loads without blocking; when it arrives, the listener writes it into the
		// shared contentView and posts the notification again.
		ImageLoader.getInstance().loadImage(
				UrlUtil.getAbsoluteUrl(sp.getString("baseurl", ""), list.get(musicIndex).getIcon()),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						contentView.setImageViewBitmap(R.id.notification_imageview, loadedImage);
						notification.contentView = contentView;
						notificationManager.notify(R.layout.notification_item, notification);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}

	/**
	 * 初始化通知等
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.acbfhb10460.receiver.notifications.intent.action.ButtonClick");
		registerReceiver(bReceiver, intentFilter);
	}

	/**
	 * 通知栏按钮广播接收
	 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the single action registered in initButtonReceiver is handled; an unknown
			// ButtonId does nothing.
			if (intent.getAction().equals("com.acbfhb10460.receiver.notifications.intent.action.ButtonClick")) {
				int buttonId = intent.getIntExtra("ButtonId", 0);
				switch (buttonId) {
				case AppConfig.BUTTON_NEXT_ID:// 下一首
					nextMusic();
					createNotification();
					break;
				case AppConfig.BUTTON_PLAY_ID:// 播放暂停
					if (player != null && player.isPlaying()) {
						pause();
					} else {
						play();
					}
					createNotification();
					break;
				case AppConfig.BUTTON_CLOSE_ID:// 关闭广播
					// Closing stops the service, calls app.delete(), and then ends the whole
					// process.
					MusicControlService.this.stopSelf();
					app.delete();
					System.exit(0);
					break;
				}
			}
		}
	}

	public AudioFiles getInfo() {
		return list.get(musicIndex);
	}

	public List<AudioFiles> getList() {
		return list;
	}

	public boolean isPlaying() {
		// False after release(), which leaves player null.
		return player == null ? false : player.isPlaying();
	}
	/**
	 * 判断当前歌曲是否可以播放
	 * 
	 * @return
	 */
	public boolean canPlay() {
		// With ServerConfig.isActiveOpen at 0 every song can play; otherwise songs whose coin is
		// "0" are free and others need their id in the saved unlocked list.
		if (ServerConfig.isActiveOpen == 0) {
			Mylog.d("test", "播放成功：广告开关未打开!");
			return true;
		}
		songIdList = getAlreadyListenList();
		if (list.get(musicIndex).getCoin().equals("0")) {
			Mylog.d("test", "播放成功：该歌曲为免费试听！");
			return true;
		} else if (songIdList == null) {
			// The first time with no saved list, an empty one is saved, so later calls check
			// against it.
			songIdList = new ArrayList<String>();
			saveAlreadyListenList(songIdList);
			Mylog.d("test", "播放失败：首次进入，可播放列表为空！");
			return false;
		} else if (songIdList.contains(list.get(musicIndex).getId())) {
			Mylog.d("test", "播放成功：已经解锁该歌曲！");
			return true;
		} else {
			Mylog.d("test", "播放失败：未解锁该歌曲！");
			return false;
		}

	}

	/**
	 * 获取已经听过的歌的列表
	 * 
	 * @return
	 */
	public List<String> getAlreadyListenList() {
		// The result is cast from a stored object and may be null, a case canPlay handles.
		return (List<String>) OfferAppConfig.getObjectFromFile(
				AppPackageInfoTool.getPackageName(getApplicationContext()),
				OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME);
	}

	/**
	 * 保存已经听过的歌的列表
	 * 
	 * @param listenList
	 */
	public void saveAlreadyListenList(List<String> listenList) {
		OfferAppConfig.saveObjectToFile(AppPackageInfoTool.getPackageName(getApplicationContext()),
				OfferAppConfig.ALREADY_LISTEN_SONGS_FILE_NAME, listenList);
	}

	/**
	 * 判断某个包名的应用是否在前台运行
	 * 
	 * @param packageName
	 * @return
	 */
	public boolean isForeground(String packageName) {
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is asked for, and its top activity's package is compared with the
		// given name.
		List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
		ComponentName componentInfo = task.get(0).topActivity;
		if (componentInfo.getPackageName().equals(packageName)) {
			return true;
		}
		return false;
	}

}
