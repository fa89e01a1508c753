package net.melvelia.acbfhb10460.mobilesougou.download;

/**
 * What a DownloadFile reports, always on the main thread.
 */
public abstract class AjaxCallBack<T> {

	/**
	 * Posted before any network work starts, so it comes even for downloads that then fail.
	 */
	public abstract void onStart();

	/**
	 * count is the whole size in bytes (-1 when the server does not say), current the bytes done.
	 */
	public abstract void onLoading(long count, long current);

	public abstract void onSuccess(T t);

	public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
