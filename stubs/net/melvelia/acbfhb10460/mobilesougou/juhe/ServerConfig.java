/*
 * Stand-in for juhe, the ad-setting SDK inside the app package, which is not rebuilt: the setting
 * keeps the points wall and the paid songs on (isActiveOpen 1) and no ad service is installed.
 */
package net.melvelia.acbfhb10460.mobilesougou.juhe;

public class ServerConfig {

	/**
	 * Above 0 the points wall and the paid songs are on.
	 */
	public static int isActiveOpen = 1;
}
