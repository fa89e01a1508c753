/*
 * Starts a song download. down looks up the song's download record and stops early if that file is
 * already on disk. Otherwise it copies the AudioFiles fields into a DownloadGameInfo and passes it
 * to DownloadService. getCurrentActivity reads the top activity's class name from the running-task
 * list and creates an instance of it by reflection.
 */
package net.melvelia.acbfhb10460.mobilesougou.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.framework.util.UrlUtil;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.download.Dao;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadGameInfo;
import net.melvelia.acbfhb10460.mobilesougou.download.DownloadService;
import net.melvelia.acbfhb10460.mobilesougou.download.GetUid;
import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;

public class StartDownload {
	public static void start(final Context context, final AudioFiles info) {
		context.getSharedPreferences(AppConfig.ABOUT_AD_SP_NAME,Context.MODE_PRIVATE);
		down(context, info);
	}
	public static void down(final Context context, final AudioFiles info){
		Dao dao=new Dao(context);
		DownloadGameInfo downloadGameInfo=dao.findDownloadgameinfo("hasdownloadtask",info.getId());
		// If a record exists but its file is gone, the song is queued again with no toast. If
		// there is no record, the "queued" toast is shown first.
		if(downloadGameInfo!=null){
			File f=new File(downloadGameInfo.getFilePath());
			if(f.exists()){
				Toast.makeText(context,"该歌曲已下载",Toast.LENGTH_SHORT).show();
				return;
			}
		}else{
			Toast.makeText(context,"已加入下载队列",Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent(context, DownloadService.class);
		DownloadGameInfo downloadInfo = new DownloadGameInfo();
		// The URL is the file path resolved against the baseUrl preference. The preference
		// defaults to "" when it is not set.
		downloadInfo.setDownloadUrl(UrlUtil.getAbsoluteUrl(context.getSharedPreferences(AppConfig.sp, Context.MODE_PRIVATE).getString(AppConfig.baseUrl,""), info.getFile()));
		System.out.println(UrlUtil.getAbsoluteUrl(context.getSharedPreferences(AppConfig.sp, Context.MODE_PRIVATE).getString(AppConfig.baseUrl,""), info.getFile())+"<<<<<<<<<<<<<<<<<<<<<<");
		downloadInfo.setMovieHeadImagePath(info.getIcon());
		downloadInfo.setMovieId(info.getId());
		downloadInfo.setMovieName(info.getName());
		// The song's duration and play count travel in the fileSize and packageName fields.
		downloadInfo.setFileSize(info.getDuration());
		System.out.println("info.getPlayNum()===="+info.getPlayNum());
		downloadInfo.setPakcageName(info.getPlayNum());
		downloadInfo.setDownloadState(4);
		downloadInfo.setUuid(GetUid.getuid(info.getId(), ""));
		// Service type 99, state 4 and the "downloadurl" extra are passed as they are, for
		// DownloadService to read.
		intent.putExtra("servicetype", 99);
		intent.putExtra("downloadurl", downloadInfo);
		context.startService(intent);
	}
	public static Activity getCurrentActivity(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		// Throws if the task list comes back empty.
		ActivityManager.RunningTaskInfo task = list.get(0);
		ComponentName component = task.topActivity;
		Activity currentActivity = null;
		try {
			// Returns a newly created instance of the top activity's class. If that class can't be
			// loaded or instantiated, it returns null.
			currentActivity = (Activity) Class.forName(component.getClassName())
					.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentActivity;
	}



}
