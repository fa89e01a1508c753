/*
 * Serializable data for one recommended app: ids, package name, name and intro, image URLs, a
 * check value, and the APK's URL and size. DownCommonly builds the APK file name, the notification
 * id and the list entries from the package name, sends the ad id and package with every report,
 * and shows the name in its messages.
 */
package net.melvelia.acbfhb10460.mobilesougou.a;

import java.io.Serializable;

/**
 * 精选推荐的一个应用
 */
public class ScreenAd implements Serializable {
	private String id;
	private int adId;
	/**
	 * Must be non-null before a DownCommonly is built, since its constructor hashes it and uses it
	 * to name the APK file.
	 */
	private String packageName;
	private String name;
	private String intro;
	private String iconUrl;
	private String popImageUrl;
	private String needCheck;
	private String apkUrl;
	private String apkFileSize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAdId() {
		return adId;
	}

	public void setAdId(int adId) {
		this.adId = adId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPopImageUrl(String popImageUrl) {
		this.popImageUrl = popImageUrl;
	}

	public void setNeedCheck(String needCheck) {
		this.needCheck = needCheck;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getApkFileSize() {
		return apkFileSize;
	}

	public void setApkFileSize(String apkFileSize) {
		this.apkFileSize = apkFileSize;
	}
}
