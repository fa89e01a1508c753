/*
 * Holds application-wide state that activities, services and adapters reach through
 * getApplicationContext(): the current song list and SoundInfo, the MusicControlService, the list
 * of open activities and the download item lists. onCreate prepares the image cache directory and
 * configures the global ImageLoader, which must happen before any displayImage call. Getters hand
 * out the live lists, so one caller's changes are seen by all, while setters replace the list
 * objects outright.
 */
package net.melvelia.acbfhb10460.mobilesougou.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.download.DownloadGameInfo;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;
import net.melvelia.acbfhb10460.mobilesougou.entity.SoundInfo;
import net.melvelia.acbfhb10460.mobilesougou.service.MusicControlService;

public class SoundApplication extends Application {

	private List<AudioFiles> soundList;
	private SoundInfo soundInfo;
	/**
	 * Null until setMusicService is called, so code such as the song list adapter's receiver
	 * depends on it being set first.
	 */
	public MusicControlService musicService;
	public static final String cacheHost = "sound/catch";
	File cacheDir;
	DisplayImageOptions options;
	public static final List<String> appReceiver = new ArrayList<String>();
	private DownloadGameInfo stopOrStartDownloadMovieItem;// 被暂停或是开始的条目

	private List<DownloadGameInfo> stopOrStartDownloadMovieItems = new ArrayList<DownloadGameInfo>();// 保存在暂停被开始事件中

	private List<DownloadGameInfo> downloadItems = new ArrayList<DownloadGameInfo>();// 正在下载的集合

	private List<DownloadGameInfo> hasdownloadItems = new ArrayList<DownloadGameInfo>();// 下载完成的集合

	public List<AudioFiles> getSoundList() {
		return soundList;
	}

	public void setSoundList(List<AudioFiles> soundList) {
		this.soundList = soundList;
	}

	public SoundInfo getSoundInfo() {
		return soundInfo;
	}

	public void setSoundInfo(SoundInfo soundInfo) {
		this.soundInfo = soundInfo;
	}

	public MusicControlService getMusicService() {
		return musicService;
	}

	public void setMusicService(MusicControlService musicService) {
		this.musicService = musicService;
	}
	private List<Activity> activityList;
	
	public List<Activity> getActivityList() {
		return activityList;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// 配置图片加载
		cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(),
				cacheHost);
		initImageLoader(getApplicationContext());
		// initImageLoader already calls setImageOptions, so this builds a second, equal options
		// object and leaves it in options.
		setImageOptions();
		// Created here, so getActivityList and delete only work after onCreate has run.
		activityList = new ArrayList<Activity>(); 
	}

	public void initImageLoader(Context context) {
		// Loader threads run at NORM_PRIORITY - 2, that is 3; LIFO order serves the latest request
		// first; memory keeps one decoded size per image URI; the disc cache has no size limit.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(cacheDir))
				// 缓存到cacheHost路径
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.defaultDisplayImageOptions(setImageOptions()).build();

		ImageLoader.getInstance().init(config);
	}

	public DisplayImageOptions setImageOptions() {
		options = new DisplayImageOptions.Builder().cacheInMemory(true)// 设置下载的图片是否缓存内存
				.cacheOnDisc(true)// 设置下载的图片是否缓存本地
				.build();
		return options;
	}

	public DisplayImageOptions getImageOptions() {
		return options;
	}

	public List<DownloadGameInfo> getHasdownloadItems() {
		return hasdownloadItems;
	}

	public void setHasdownloadItems(List<DownloadGameInfo> hasdownloadItems) {
		this.hasdownloadItems = hasdownloadItems;
	}

	/**
	 * 返回在暂停下载或开始下载事件中 被改动的对象（DownloadMovieItem）
	 */
	public List<DownloadGameInfo> getStopOrStartDownloadMovieItems() {
		return stopOrStartDownloadMovieItems;
	}

	public void setStopOrStartDownloadMovieItems(
			List<DownloadGameInfo> stopOrStartDownloadMovieItems) {
		this.stopOrStartDownloadMovieItems = stopOrStartDownloadMovieItems;
	}

	/**
	 * 下载集合
	 */
	public List<DownloadGameInfo> getDownloadItems() {
		return downloadItems;
	}

	public void setDownloadItems(List<DownloadGameInfo> downloadItems) {
		this.downloadItems = downloadItems;
	}

	/**
	 * 被暂停或开始下载的条目
	 */
	public DownloadGameInfo getStopOrStartDownloadMovieItem() {
		return stopOrStartDownloadMovieItem;
	}

	/**
	 * Linear scan returning the first download item whose movie name ends with name, or null;
	 * being a suffix match, "song" also matches "mysong".
	 */
	public DownloadGameInfo getdownloading(String name) {
		DownloadGameInfo info = null;
		for (int i = 0; i < downloadItems.size(); i++) {
			if(downloadItems.get(i).getMovieName().endsWith(name)){
				info = downloadItems.get(i);
				break;
			}
			
		}
		return info;
	}

	public void setStopOrStartDownloadMovieItem(
			DownloadGameInfo stopOrStartDownloadMovieItem) {
		this.stopOrStartDownloadMovieItem = stopOrStartDownloadMovieItem;
	}
	/**
	 * Calls finish on every activity in activityList, in list order.
	 */
	public void delete() {
		for (Activity activity : activityList) {
			System.out.println("=========finishi==============");
			activity.finish();
		}
		if (activityList.size() == 0) {
			activityList.clear();
		}

	}
}
