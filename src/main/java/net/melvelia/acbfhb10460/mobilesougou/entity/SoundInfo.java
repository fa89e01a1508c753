package net.melvelia.acbfhb10460.mobilesougou.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The whole catalogue: base URL of its files, artwork and the categories.
 */
public class SoundInfo implements Serializable {
	private String baseUrl;
	private String banner;
	private String iconFileName;
	/**
	 * The field and getter names differ. Renaming the field changes what the parser fills.
	 */
	private String bgrountFileName;
	/**
	 * "0" hides the track counts of the categories.
	 */
	private String isDisplay;
	private List<CategoryInfo> categoryList;

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getBanner() {
		return banner;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public String getBackgroundFileName() {
		return bgrountFileName;
	}

	public String getIsDisplay() {
		return isDisplay;
	}

	public List<CategoryInfo> getCategoryList() {
		return categoryList;
	}
}
