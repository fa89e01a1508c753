/*
 * Posts and updates one status-bar download notification per instance, keyed by an id the caller
 * supplies. showNotification builds the notification and keeps it in the notification field.
 * updateNotification rebuilds from that stored notification, so showNotification must run first on
 * the same instance. The NotificationManager is static and is assigned by every constructor, which
 * lets the static clearNotification cancel an id without an instance.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 下载状态栏
 */
public class DownloadNotification {

	public static NotificationManager notificationManager;

	public  Notification notification;
	public Context context;
	
	public DownloadNotification(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 显示主要的notification
	 * 
	 * @param adid 通知ID
	 * @param appName 应用名称
	 * 
	 */
	@SuppressWarnings("deprecation")
	public Notification showNotification(int adid,String appName) {

		 notification = new Notification(android.R.drawable.stat_sys_download, "下载提示", System.currentTimeMillis());
		 
		 notification.flags |= Notification.FLAG_ONGOING_EVENT;// 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		 notification.flags |= Notification.FLAG_AUTO_CANCEL;
		 // FLAG_AUTO_CANCEL 表明当通知被用户点击时，通知将被清除。
		 // FLAG_ONGOING_EVENT 通知放置在正在运行
		 
		 notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(appName).setContentText("完成:0%").build();

		// The adid given here is the key that updateNotification and clearNotification must reuse
		// to reach the same entry; notifying again with the same id replaces the shown one.
		notificationManager.notify(adid, notification);
		

		return notification;
	}

	
	/** 
	 * 改变notification的标题和内容，并非改变progress
	 * @param title 标题
	 * @param text 提示文字
	 * @param intent 点击通知时启动的Intent，可为null
	 * @param adid 通知ID
	 */
	@SuppressWarnings({ "deprecation", "deprecation" })
	public void updateNotification(String  title,String text,Intent  intent,int adid) {

		PendingIntent contentIntent = null;
		if(intent!=null){
			 // When intent is null, contentIntent stays null and setContentIntent(null) is applied
			 // below, so any earlier tap action is dropped.
			 contentIntent = PendingIntent.getActivity(context, 0,intent, 0);
		}
		

		// Because it rebuilds from the last stored notification, the icon, ticker and flags set in
		// showNotification carry over, and only the title, text and tap intent change.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();
		notificationManager.notify(adid,notification);
	}

	public void clearAll() {
		notificationManager.cancelAll();
	}
	
	
	/**
	 * This method depends on some constructor having already set the static notificationManager.
	 */
	public static void clearNotification(int adid){
		Log.i("adid", "clearAdid="+adid);
		notificationManager.cancel(adid);
	}
	
}
