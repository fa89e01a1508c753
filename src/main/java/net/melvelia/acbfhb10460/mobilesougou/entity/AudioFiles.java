/*
 * Serializable data for one track: id, file, name, duration, play count, coin, icon and category
 * name, all kept as strings, plus a downed flag. Because the numbers are text, any arithmetic on
 * duration, play count or coin has to parse them first.
 */
package net.melvelia.acbfhb10460.mobilesougou.entity;

import java.io.Serializable;

/**
 * One track of the catalogue; the field names are the catalogue's JSON keys.
 */
public class AudioFiles implements Serializable {
	private String id;
	private String file;
	private String name;
	private String duration;
	private String playNum;
	private String coin;
	private String icon;
	private String categoryName;
	/**
	 * False on a freshly built object until it is set.
	 */
	private boolean downed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPlayNum() {
		return playNum;
	}

	public void setPlayNum(String playNum) {
		this.playNum = playNum;
	}

	public String getCoin() {
		return coin;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public boolean isDowned() {
		return downed;
	}

	public void setDowned(boolean downed) {
		this.downed = downed;
	}
}
