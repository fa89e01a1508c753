/*
 * Serializable record of one download task: id, name, image path, URL, target file path, size and
 * progress counts, state, finish time, and the package and version of the app it carries. Both
 * counts start at 0 rather than null, so reading them as long on a fresh task does not throw. The
 * running DownloadFile is transient and is not carried over, so it stays with the instance that
 * started the transfer.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

import java.io.Serializable;

/**
 * One download task; it travels to DownloadService inside an Intent and is stored by Dao in the
 * downloadtask and hasdownloadtask tables.
 */
public class DownloadGameInfo implements Serializable {
	private String movieId;
	/**
	 * Total size of the transfer; 0 until it is known.
	 */
	private Long progressCount = 0L;
	/**
	 * Amount done so far, in the same unit as progressCount.
	 */
	private Long currentProgress = 0L;
	private int downloadState;
	private String movieHeadImagePath;
	private String fileSize;
	private String movieName;
	private String downloadUrl;
	/** the running transfer; it stays with the service and is not serialized */
	private transient DownloadFile downloadFile;
	/**
	 * Kept as text, apart from the two counts, so setting the counts does not change it.
	 */
	private String percentage;
	private String uuid;
	private String filePath;
	private String finishTime;
	private String pakcageName;
	private String versionCode;
	private String versionName;
	private String inAWrod;
	private int setCount;
	/** chosen in edit mode */
	private boolean selected;

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public Long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(Long progressCount) {
		this.progressCount = progressCount;
	}

	public Long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(Long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getMovieHeadImagePath() {
		return movieHeadImagePath;
	}

	public void setMovieHeadImagePath(String movieHeadImagePath) {
		this.movieHeadImagePath = movieHeadImagePath;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Returns null on a copy rebuilt by deserialization, because the field is transient and is not
	 * restored.
	 */
	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getPakcageName() {
		return pakcageName;
	}

	public void setPakcageName(String pakcageName) {
		this.pakcageName = pakcageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getInAWrod() {
		return inAWrod;
	}

	public void setInAWrod(String inAWrod) {
		this.inAWrod = inAWrod;
	}

	public int getSetCount() {
		return setCount;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
