package net.melvelia.acbfhb10460.mobilesougou.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file on its own thread and reports to an AjaxCallBack on the main thread.
 * Progress is reported at most every 200 ms and once at the end.
 */
public class DownloadFile {

	/**
	 * Bound to the main looper, so every callback runs on the UI thread whichever thread posts it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private volatile boolean stopped;

	private volatile HttpURLConnection connection;

	public DownloadFile startDownloadFileByUrl(final String url, final String targetPath,
			final AjaxCallBack<File> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			public void run() {
				File file = new File(targetPath);
				int errorNo = 0;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					errorNo = connection.getResponseCode();
					// Any status but 200 fails. errorNo carries that status to onFailure and stays
					// 0 when the connection itself fails.
					if (errorNo != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + errorNo + " for " + url);
					}
					file.getParentFile().mkdirs();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						// getContentLength is -1 when the server does not give a size. Then
						// current never equals count, and only the timed updates are sent.
						copy(in, out, connection.getContentLength(), new EntityCallBack() {
							long lastTime;

							@Override
							public void callBack(final long count, final long current, boolean isUploading) {
								long now = SystemClock.uptimeMillis();
								if (now - lastTime >= 200 || current == count) {
									lastTime = now;
									handler.post(new Runnable() {
										@Override
										public void run() {
											callBack.onLoading(count, current);
										}
									});
								}
							}
						});
					} finally {
						// The file is closed before success is posted, so the callback sees all
						// bytes on disk.
						out.close();
						in.close();
					}
					success(file, callBack);
				} catch (IOException e) {
					failure(e, errorNo, callBack);
				}
			}
		}.start();
		return this;
	}

	private void copy(InputStream in, OutputStream out, long count, EntityCallBack callBack)
			throws IOException {
		byte[] buffer = new byte[8192];
		long current = 0;
		int len;
		// stopped is checked between reads. A stop ends the loop without an error, and success is
		// then suppressed by the check below.
		while (!stopped && (len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			current += len;
			callBack.callBack(count, current, false);
		}
	}

	private void success(final File file, final AjaxCallBack<File> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the main thread, so a stop that comes after the transfer ends
				// still silences the callback.
				if (!stopped) {
					callBack.onSuccess(file);
				}
			}
		});
	}

	private void failure(final IOException e, final int errorNo, final AjaxCallBack<File> callBack) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					callBack.onFailure(e, errorNo, e.getMessage());
				}
			}
		});
	}

	/**
	 * Ends the transfer; the callback hears nothing more. The connection is closed on a thread of
	 * its own: disconnect waits for a read in progress, which a stalled transfer never ends.
	 */
	public void stopDownload() {
		stopped = true;
		final HttpURLConnection c = connection;
		if (c != null) {
			new Thread() {
				public void run() {
					c.disconnect();
				}
			}.start();
		}
	}
}
