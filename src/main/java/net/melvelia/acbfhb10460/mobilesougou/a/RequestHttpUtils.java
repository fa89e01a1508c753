/*
 * Reports ad clicks, install start, install end and score earning and spending to the server by
 * requesting a URL through FileDownUtil.getHttpContent. Every request goes through
 * postReallyNewThread, which starts a new HandlerThread and posts the task to it. Callers
 * therefore return at once, and the response is not used here.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import android.content.Context;
import android.framework.util.AndroidUtil;
import android.framework.util.FileDownUtil;
import android.framework.util.Mylog;
import android.os.Handler;
import android.os.HandlerThread;

public class RequestHttpUtils {
	
	public static String URL_HEAD = OfferAppConfig.HTTP_HEAD+OfferAppConfig.BASE_URL;
	
	public static int GETSCORECOMPLETE = 1;
	
	/**
	 * 启动一个新的线程
	 * @param handlerThreadName
	 * @param myRun
	 */
	public static void postReallyNewThread(String handlerThreadName, Runnable myRun)
	 {
	  HandlerThread handlerThread = new HandlerThread(handlerThreadName);
	  handlerThread.start();
	  // getLooper blocks until the started thread has prepared its looper, so the Handler below is
	  // bound to a ready queue.
	  handlerThread.getLooper(); 
	  Handler handler = new Handler(handlerThread.getLooper());
	  handler.post(myRun);
	 }
	

	/**
	 * 
	 * 广告点击
	 * 
	 * @param context
	 * @param adId
	 * @param adPackageName
	 * @param channelId
	 */
	public static void screenClick(final Context context,
			final int adId,final String adPackageName,final String channelId) {

		postReallyNewThread("screenClick", new Runnable() {

			@Override
			public void run() {
				// The IMEI is read inside the task, on the background thread. The URL also carries
				// this app's own package name.
				String imei = AndroidUtil.getIMEI(context);
				String url = "http://www.adserver.example/android/ad/screenClick.do?imei="+ imei+ "&adp="+ adPackageName+ "&app="+ context.getPackageName()+  "&adId="+ adId+"&chnId="+channelId;

				FileDownUtil.getHttpContent(url);
				Mylog.d("tag", "screenClick-----------url="+url);

			}
		});

	}
	
	/**
	 * 软件安装开始
	 * @param context
	 * @param adId
	 * @param adPackageName
	 * @param channelId
	 */
	public static void screenInstallBegin(final Context context,
			final int adId,final String adPackageName,final String channelId) {

		postReallyNewThread("screenInstall", new Runnable() {

			@Override
			public void run() {
				String imei = AndroidUtil.getIMEI(context);
				String url = "http://www.adserver.example/android/ad/screenInstallBegin.do?imei="+ imei+ "&adp="+ adPackageName+ "&app="+ context.getPackageName()+  "&adId="+ adId+"&chnId="+channelId;

				FileDownUtil.getHttpContent(url);
				Mylog.d("tag", "screenInstall-----------url="+url);

			}
		});

	}
	
	/**
	 * 软件安装结束
	 * @param context
	 * @param adId
	 * @param adPackageName
	 * @param channelId
	 */
	public static void screenInstallEnd(final Context context,
			final int adId,final String adPackageName,final String channelId) {

		postReallyNewThread("screenInstallEnd", new Runnable() {

			@Override
			public void run() {
				String imei = AndroidUtil.getIMEI(context);
				// The install end report goes to screenInstall.do, while the install start report
				// uses screenInstallBegin.do.
				String url = "http://www.adserver.example/android/ad/screenInstall.do?imei="+ imei+ "&adp="+ adPackageName+ "&app="+ context.getPackageName()+  "&adId="+ adId+"&chnId="+channelId;

				FileDownUtil.getHttpContent(url);
				Mylog.d("tag", "screenInstall-----------url="+url);

			}
		});

	}
	
	/**
	 * 添加积分
	 * @param url
	 */
	public static void addScore(final String url) {
		// The caller builds the full URL, for example with OfferAppConfig.getAddScoreUrl.
		postReallyNewThread("addScore", new Runnable() {

			@Override
			public void run() {
				FileDownUtil.getHttpContent(url);// 赚积分
			}
		});
	}
	/**
	 * 消费积分
	 * @param url
	 */
	public static void spendScore(final String url) {

		// FirstDialog has already lowered the stored score before it calls this, so a failed
		// request leaves the local deduction in place.
		postReallyNewThread("spendScore", new Runnable() {

			@Override
			public void run() {

				FileDownUtil.getHttpContent(url);// 扣积分
			}
		});

	}
}
