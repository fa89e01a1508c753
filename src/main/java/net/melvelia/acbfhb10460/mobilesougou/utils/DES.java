package net.melvelia.acbfhb10460.mobilesougou.utils;

/**
 * Stand-in for the decoder of an encoded app.dat, which the app hides its own data with. The app
 * ships a plain app.dat and no "apk.dat", so JsonTool never calls it; it decodes nothing and
 * throws, which JsonTool catches before reading the plain asset.
 */
public class DES {

	public DES(String key) {
	}

	/**
	 * Always throws, so jieMi falls back to the plain asset whenever apk.dat exists.
	 */
	public String decode(String data) throws Exception {
		throw new UnsupportedOperationException("encoded catalogues are not supported");
	}
}
