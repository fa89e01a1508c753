/*
 * Callback interface reporting byte count and current progress, with an upload flag.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

public interface EntityCallBack {
	void callBack(long count, long current, boolean isUploading);
}
