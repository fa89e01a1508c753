package net.melvelia.acbfhb10460.mobilesougou.utils;

/**
 * Formats a duration in seconds as mm:ss, e.g. 245 gives "04:05".
 */
public class SecondFormat {
	public static String secToTime(int seconds) {
		// Minutes are not capped: 3725 gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
