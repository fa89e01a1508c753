/*
 * Builds a uid by joining movieId and versionCode as text.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

public class GetUid {
	public static String getuid(String movieId,String versionCode){
		return movieId+versionCode;
		
	}
}
