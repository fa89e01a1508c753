/*
 * Runs a queue of file downloads as a service, driven by the integer "servicetype" extra of each
 * start intent: 99 adds a task, 3 and 13 pause, 7 resumes, 8 and 9 delete, 11 pauses all and 10
 * reloads saved tasks. Tasks live in items, and the active ones also sit in currentDownloadItems
 * keyed by uuid, which startDownloadMovie caps at six. Download state codes are 2 downloading, 3
 * paused, 4 waiting, 5 failed, 6 finished, and 12 for a task that found no free slot. Progress is
 * kept in the Dao tables "downloadtask" and "hasdownloadtask". A timer pushes items to
 * SoundApplication every 500 ms for the UI.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvelia.acbfhb10460.mobilesougou.app.SoundApplication;
import net.melvelia.acbfhb10460.mobilesougou.utils.AppConfig;

public class DownloadService extends BaseService {
	/**
	 * Target directory, reset on each onStart and read later by the scheduler and by the download
	 * callbacks.
	 */
	private String toPath;
	/** 显示下载数据项 */
	private List<DownloadGameInfo> items = new ArrayList<DownloadGameInfo>();
	private SoundApplication soundApp;
	private RequestQueue mQueue;
	private Handler handler = new Handler();
	/**
	 * Reposts itself, so once started it keeps publishing items every 500 ms until onDestroy
	 * removes it.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			// 将数据传回主线程，更新UI
			soundApp.setDownloadItems(items);
			handler.postDelayed(this, 500);
		}
	};
	private Dao dao = null;
	/**
	 * Active downloads by uuid; its size is the six-slot limit, and each pause, delete, success or
	 * failure removes the entry so the slot can be reused.
	 */
	private Map<String, DownloadGameInfo> currentDownloadItems = new HashMap<String, DownloadGameInfo>();
	@Override
	public void onDestroy() {
		// The self-reposting runnable must be removed here, or it would keep running after the
		// service is gone.
		handler.removeCallbacks(runnable);
		mQueue.stop();
		System.out.println("服务停止");
		super.onDestroy();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		soundApp = (SoundApplication) getApplication();

		dao = new Dao(getBaseContext());
		mQueue = Volley.newRequestQueue(this);
		
		System.out.println("服务开启成功");

	}


	public void registerBroadcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.acbfhb10460.receiver.action.changeMusic");
	}

	/**
	 * The directory is chosen before the command: the "cacheDir" extra, else AppConfig, and the
	 * app cache directory whenever external storage is not mounted, even over an explicit extra.
	 */
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		System.out.println("kaishilakjkdjfklasldflkj");
		
		if (intent != null) {
			int code = intent.getIntExtra("servicetype", -1);
			toPath = intent.getStringExtra("cacheDir");
			if (TextUtils.isEmpty(toPath)) {
				toPath = AppConfig.getAfterUnZip();
			}
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				toPath = getBaseContext().getCacheDir().getAbsolutePath();
			}
			switch (code) {
			case 99:
				DownloadGameInfo startdmi = (DownloadGameInfo) intent
						.getSerializableExtra("downloadurl");
				if (startdmi != null) {
					// A task whose uuid is already listed is ignored, and the return also leaves
					// onStart without restarting the timer.
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).getUuid().equals(startdmi.getUuid())) {
							return;
						}
					}
					items.add(startdmi);
					// The new task is passed as dmid, so if six downloads are already active it is
					// marked 12 instead of started.
					startDownloadMovie(toPath, startdmi);
					startTimerUpdateProgress();
				}
				break;

			case 3:
				DownloadGameInfo stopItem = soundApp.getStopOrStartDownloadMovieItem();
				if (stopItem != null) {
					stopDownload(stopItem ,false);
				}
				break;
				
			case 13:
				stopDownloadmost(soundApp.getStopOrStartDownloadMovieItems() ,false);
				break;

			case 7:
				DownloadGameInfo resumeItem = soundApp.getStopOrStartDownloadMovieItem();
				if (resumeItem != null) {
					startPausingDownload(resumeItem, toPath);

				}
				break;
			case 8:

				DownloadGameInfo deleteItem = soundApp.getStopOrStartDownloadMovieItem();
				deleteDownload(deleteItem, toPath,false);
				break;
			case 9:
				List<String> list=(List<String>) intent
						.getSerializableExtra("delete");
				clearAllDownload(list);
				break;
				
			case 11:
				setAllDownloadTaskSuspend();
				break;
			case 10:

				// Saved tasks are loaded only when nothing is in memory; every unfinished one
				// (state not 6) is set to paused, so no download restarts by itself.
				if (items == null || items.size() == 0) {
					items = dao.findalldata("downloadtask");
					if (items != null && items.size() != 0) {
						for (int i = 0; i < items.size(); i++) {
							if (items.get(i).getDownloadState() != 6) {
								items.get(i)
										.setDownloadState(3);
							}
						}
					}
					soundApp.setDownloadItems(items);
				}

				break;

			}

		}
	}

	/** 点击退出时，让该临时任务的下载状态变为暂停 */
	private void setAllDownloadTaskSuspend() {
		// Only the state and the database rows change here; running transfers and
		// currentDownloadItems are not touched.
		for (int i = 0; i < items.size(); i++) {
			DownloadGameInfo sdmi = items.get(i);
			sdmi.setDownloadState(3);
			dao.updateShelfProgress(sdmi.getUuid(), setDbValues(sdmi));
		}
	}

	/**
	 * Looks the task up among active downloads only, so a waiting task is not found and only the
	 * failure line is logged.
	 */
	private void stopDownload(DownloadGameInfo dmi,boolean isDel) {//boolean 是否在其他清零操作中删除了此实体
		// 从正在下载的任务中找出stopOrStartDownloadMovieItem所代表的实体
		DownloadGameInfo sdmi = currentDownloadItems.get(dmi.getUuid());
		if (sdmi != null) {
			Toast.makeText(getApplicationContext(), "暂停：" + sdmi.getMovieName(), Toast.LENGTH_SHORT)
					.show();
			sdmi.setDownloadState(3);// 设置状态为 暂停下载
			if (sdmi.getDownloadFile() != null) {
				sdmi.getDownloadFile().stopDownload();
			}
			currentDownloadItems.remove(sdmi.getUuid());
			
			if(!isDel){//其他地方说要删除这个，就不需要更新数据库
				dao.updateShelfProgress(sdmi.getUuid(), setDbValues(sdmi));
				// With null the scheduler only fills the freed slot with the next waiting task.
				startDownloadMovie(toPath, null);//同上
			}
			System.out.println(sdmi.getMovieName() + "：任务暂停："
					+ sdmi.getPercentage() + "状态："
					+ sdmi.getDownloadState());
		
		} else {
			System.out.println("暂停失败,原因是未知的下载状态");
		}

	}
	
	/**
	 * Applies the stopDownload steps to each listed task.
	 */
	private void stopDownloadmost(List<DownloadGameInfo> list,boolean isDel) {//boolean 是否在其他清零操作中删除了此实体
		for(int i=0;i<list.size();i++){
			DownloadGameInfo sdmi = currentDownloadItems.get(list.get(i).getUuid());
			if (sdmi != null) {
				Toast.makeText(getApplicationContext(), "暂停：" + sdmi.getMovieName(), Toast.LENGTH_SHORT)
						.show();
				sdmi.setDownloadState(3);// 设置状态为 暂停下载
				if (sdmi.getDownloadFile() != null) {
					sdmi.getDownloadFile().stopDownload();
				}
				currentDownloadItems.remove(sdmi.getUuid());
				
				if(!isDel){//其他地方说要删除这个，就不需要更新数据库
					dao.updateShelfProgress(sdmi.getUuid(), setDbValues(sdmi));
					startDownloadMovie(toPath, null);//同上
				}
				System.out.println(sdmi.getMovieName() + "：任务暂停："
						+ sdmi.getPercentage() + "状态："
						+ sdmi.getDownloadState());
			
			} else {
				System.out.println("暂停失败,原因是未知的下载状态");
			}
		}
		// The application's list is emptied so the same batch is not paused again.
		soundApp.getStopOrStartDownloadMovieItems().clear();
	}

	private void deleteDownload(DownloadGameInfo dmi, String toPath,boolean allDel) {
		
		
		String delPath = dmi.getFilePath();
		if (TextUtils.isEmpty(delPath)) {

			// The directory and name are joined without a separator, e.g. "/data/x" and "song"
			// give "/data/xsong".
			delPath = toPath + dmi.getMovieName();
		}

		File delFile = new File(delPath);
		if (dmi.getDownloadFile() != null) {
			dmi.getDownloadFile().stopDownload();
		}
		
			// The item leaves items, its slot and the database whether or not the file could be
			// deleted.
			if (delFile != null && delFile.delete()) {
				items.remove(dmi);
				currentDownloadItems.remove(dmi.getUuid());
			} else {
				
				System.out.println(dmi.getMovieName() + "：删除失败");
				items.remove(dmi);
				currentDownloadItems.remove(dmi.getUuid());
				String sql = "DELETE from downloadtask WHERE movieName='"
						+ dmi.getMovieName() + "';";
			
		}
		// The row is removed by uuid whatever happened to the file.
		dao.delete(dmi.getUuid(), "downloadtask");
	}

	private void clearAllDownload(List<String> list) {

		// For each uuid, only the first matching task in the application's list is stopped, its
		// file, row and slot removed; the break ends the inner search.
		for (int i = 0; i < list.size(); i++) {

			for (int j = 0; j < soundApp.getDownloadItems().size(); j++) {
				if (soundApp.getDownloadItems().get(j).getUuid().equals(list.get(i))) {
					if (soundApp.getDownloadItems().get(j).getDownloadFile() != null) {
						soundApp.getDownloadItems().get(j).getDownloadFile()
								.stopDownload();
					}
					if (!TextUtils.isEmpty(soundApp.getDownloadItems().get(j)
							.getFilePath())) {
						File file = new File(soundApp.getDownloadItems().get(j)
								.getFilePath());
						file.delete();
					}
					dao.delete(soundApp.getDownloadItems().get(j).getUuid(), "downloadtask");
					currentDownloadItems.remove(soundApp.getDownloadItems().get(j).getUuid());
					items.remove(soundApp.getDownloadItems().get(j));
					System.out.println("注意了我要删除了？？？？？？");
				
				
					break;
					

				}
			}

		}
		// Freed slots are not refilled here; the trimmed list is pushed to the application.
		soundApp.setDownloadItems(items);
	}

	/**
	 * Setting state 4 makes the task eligible again; the scheduler then starts waiting tasks in
	 * list order while slots remain.
	 */
	private void startPausingDownload(DownloadGameInfo dmi, String toPath) {

		for (int i = 0; i < items.size(); i++) {
			if (TextUtils.equals(dmi.getUuid(), items.get(i).getUuid())) {

				items.get(i).setDownloadState(4);// 暂停下载状态变为等待下载
				Toast.makeText(getApplicationContext(),
						dmi.getMovieName() + ":开始下载", Toast.LENGTH_SHORT).show();
				System.out.println((dmi.getUuid() + "任务开始：" + dmi
						.getCurrentProgress()));
				dao.updateShelfProgress(dmi.getUuid(), setDbValues(dmi));
				startDownloadMovie(toPath, items.get(i));
			}
		}
	}
	/** 更新下载进度 */
	private void startTimerUpdateProgress() {
		handler.postDelayed(runnable, 500);
	}

	/**
	 * Scans items in list order and starts each task in state 4 or 12 while fewer than six are
	 * active. E.g. five active and two waiting: the first starts and fills slot six, then the
	 * second meets the else branch. The partial file is named movieName + movieId inside toPath.
	 */
	public void startDownloadMovie(String toPath, DownloadGameInfo dmid) {
		int size = items.size();
			for (int g = 0; g < size; g++) {

				if (items.get(g).getDownloadState() == 4
						|| items.get(g).getDownloadState() == 12) {
					// 保证同时只有6个任务下载，其余均为等待下载
					if (currentDownloadItems.size() < 6) {

					final DownloadGameInfo dmi = items.get(g);
					
					File f = new File(toPath, dmi.getMovieName()
							+ dmi.getMovieId());

					dmi.setFilePath(f.getAbsolutePath());
					dmi.setDownloadState(2);// 正在下载=2
					// The fallback uuid is movieId followed by an empty version, i.e. the movieId
					// text.
					if (dmi.getUuid() == null) {
						dmi.setUuid(GetUid.getuid(dmi.getMovieId(),""));
					}
					if (dmi.getUuid() != null) {
						currentDownloadItems.put(dmi.getUuid(), dmi);
					}

					DownloadFile d = download(dmi.getDownloadUrl(),
							f.getAbsolutePath(), new AjaxCallBack<File>() {
								@Override
								public void onStart() {
									dmi.setDownloadState(2);
									System.out.println(dmi
											.getMovieName() + "--开始下载");
									System.out.println(dao.taskIsExist(dmi.getUuid())+dmi.getUuid());
									// A row is inserted only if none exists for the uuid, so a
									// resumed task keeps its single row.
									if (!dao.taskIsExist(dmi
											.getUuid())) {
										System.out.println("一条记录也没有"+dmi
												.getMovieName() + "没有记录，插入记录");
										// 数据库中无此记录
										dao.saveInfos(dmi,
												getBaseContext(), "downloadtask");
									}
									System.out.println(dmi.getMovieName()
											+ "&&&&&&&&&&" + dmi.getMovieId());
								
								}

								@Override
								public void onLoading(long count, long current) {
									dmi.setProgressCount(count);
									dmi.setCurrentProgress(current);
									if (count != 0) {
										// The product is computed in long before the cast, e.g.
										// 2,500,000 of 10,000,000 bytes gives 25; a zero total
										// shows "0%" instead of dividing by zero.
										int p = (int) ((100 * current / count));
										dmi.setPercentage(p + "%");// 任务进度展示的百分比
									} else {
										dmi.setPercentage(0 + "%");
									}

									dmi.setDownloadState(2);
								}

								@Override
								public void onSuccess(File t) {

									Intent intent = new Intent();
									intent.setAction("com.acbfhb10460.receiver.action.theSongDowned");
									sendBroadcast(intent);

									// The file is renamed in toPath, where it was written.
									File from = new File(
											toPath,
											dmi.getMovieName()
													+ dmi.getMovieId());
									// The final name is movieName, a dot and the text after the
									// URL's last dot, e.g. "abc" with ".../song.mp3" gives
									// "abc.mp3".
									File to = new File(
											toPath,
											dmi.getMovieName()
													+ "."
													+ dmi.getDownloadUrl()
															.substring(
																	dmi.getDownloadUrl()
																			.lastIndexOf(
																					".") + 1));
									from.renameTo(to);

									Calendar calendar = Calendar.getInstance();
									// Builds yyyy/MM/dd HH:mm:ss with two-digit padding; MONTH
									// gets 1 added because Calendar counts months from zero.
									String time = calendar
											.get(Calendar.YEAR)
											+ "/"
											+ formatTime(calendar
													.get(Calendar.MONTH) + 1)
											+ "/"
											+ formatTime(calendar
													.get(Calendar.DAY_OF_MONTH))
											+ " "
											+ formatTime(calendar
													.get(Calendar.HOUR_OF_DAY))
											+ ":"
											+ formatTime(calendar
													.get(Calendar.MINUTE))
											+ ":"
											+ formatTime(calendar
													.get(Calendar.SECOND));
									dmi.setDownloadState(6);// 下载状态改为下载完成
									dmi.setFilePath(to.toString());

									dmi.setFinishTime(time);

									System.out.println("下载成功：" + t.getAbsolutePath());
									// The finished task leaves its slot, items and the
									// "downloadtask" table, then is recorded under
									// "hasdownloadtask".
									currentDownloadItems.remove(dmi.getUuid());// 把正在下载中的任务移除
									
									items.remove(dmi);
									dao.delete(dmi.getUuid(), "downloadtask");
									// isFileAbsent returning true leads to an insert into
									// hasdownloadtask, false to an update.
									if(dao.isFileAbsent(dmi.getUuid(),"hasdownloadtask")){
										
										
										System.out.println(">>>>>>>>>>wozaizheli");
										dao.saveInfos(dmi, getBaseContext(), "hasdownloadtask");
									}else{
										System.out.println("wozaizheli");
										dao.updatehasdownload(dmi.getUuid(),setDbValues(dmi));
									}
									// Adds the task to the application's finished list only if no
									// entry with its uuid is there yet.
									boolean isNew = true;
									for (int i = 0; i < soundApp.getHasdownloadItems().size(); i++) {
										if(soundApp.getHasdownloadItems().get(i).getUuid().equals(dmi.getUuid())){
											isNew = false;
										}
									}
									if(isNew){
										soundApp.getHasdownloadItems().add(dmi);//添加数据到已下载列表
									}
									
									// Fills the slot this task just freed.
									startDownloadMovie(toPath, null);
								}

								// Pads to two digits: 7 gives "07", 12 stays "12".
								public String formatTime(int s) {
									String r = "";
									if (s >= 10) {
										r = s + "";
									} else {
										r = "0" + s;
									}

									return r;
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									// State 5 is neither 4 nor 12, so the scheduler never restarts
									// a failed task by itself.
									dmi.setDownloadState(5);// 下载状态改为下载失败
									System.out.println("下载失败:" + strMsg + ":"
											+ dmi.getDownloadUrl() + "：\n原因："
											+ t.getMessage() + "异常信息:"
											+ t.getLocalizedMessage());
									Toast.makeText(
											getApplicationContext(),
											dmi.getMovieName() + "：下载失败",
											Toast.LENGTH_SHORT).show();
									t.printStackTrace();
									// Blocks the calling thread for one second before the slot is
									// freed and the next task started.
									SystemClock.sleep(1000);
									currentDownloadItems.remove(dmi.getUuid());
									startDownloadMovie(toPath, null);
									
									System.out.println();
									dao.updateShelfProgress(dmi.getUuid(), setDbValues(dmi));
								}

							});
					// Kept on the task so pause and delete paths can call stopDownload on it.
					dmi.setDownloadFile(d);// 记录下载对象，避免创建多余对象

										}
					else if(dmid!=null){
						// When no slot is free, the caller's task (not items.get(g)) is marked 12.
						dmid.setDownloadState(12);
						
					}
				}

			}

	}

	/**
	 * Every field is stored as text by prefixing an empty string, so a null field is saved as
	 * "null".
	 */
	private ContentValues setDbValues(DownloadGameInfo dmi) {
		ContentValues values = new ContentValues();
		values.put("movieName", "" + dmi.getMovieName());
		values.put("fileSize", "" + dmi.getFileSize());
		values.put("currentProgress", "" + dmi.getCurrentProgress());
		values.put("percentage", "" + dmi.getPercentage());
		values.put("filePath", "" + dmi.getFilePath());
		values.put("downloadUrl", "" + dmi.getDownloadUrl());
		values.put("uuid", "" + dmi.getUuid());
		values.put("progressCount", "" + dmi.getProgressCount());
		values.put("downloadState", "" + dmi.getDownloadState());
		values.put("movieId", "" + dmi.getMovieId());
		values.put("movieHeadImagePath", "" + dmi.getMovieHeadImagePath());
		values.put("finishTime", "" + dmi.getFinishTime());
		return values;
	}

	/**
	 * download
	 * 
	 * @param uri
	 * @param targetPath
	 *            :不是路径，是路径+filename
	 * @param call
	 * @return
	 */
	private DownloadFile download(String uri, String targetPath,
			AjaxCallBack<File> call) {
		// targetPath is the full file path, not just a directory.
		return new DownloadFile().startDownloadFileByUrl(uri, targetPath, call);

	}

	/**
	 * Sends an uncached GET, logs the reply, and signals the handler with 0 on success or 1 on
	 * error.
	 */
	public void getDataFromWeb(String url) {

		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d("TAG", response);

						handler.sendEmptyMessage(0);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						handler.sendEmptyMessage(1);
					}
				});
		request.setShouldCache(false);
		mQueue.add(request);
		mQueue.start();
	}

}
