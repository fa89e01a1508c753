/*
 * Data for one catalogue category: its name, banner and icon file names, and its list of tracks.
 * The type has no setters or constructor, so its fields are filled by deserialization or by
 * reflection such as a JSON parser.
 */
package net.melvelia.acbfhb10460.mobilesougou.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One category of the catalogue with its tracks.
 */
public class CategoryInfo implements Serializable {
	private String name;
	private String bannerFileName;
	private String iconFileName;
	private List<AudioFiles> audioFiles;

	public String getName() {
		return name;
	}

	public String getBannerFileName() {
		return bannerFileName;
	}

	public String getIconFileName() {
		return iconFileName;
	}

	public List<AudioFiles> getAudioFiles() {
		return audioFiles;
	}
}
