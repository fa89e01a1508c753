/*
 * Shared constants for the player. They cover storage folder names, SharedPreferences file and key
 * names, broadcast action strings, intent extra keys, and integer codes for player control,
 * handler messages and notification buttons. getAfterUnZip is the only method, and it joins the
 * two folder names into a path on external storage.
 */
package net.melvelia.acbfhb10460.mobilesougou.utils;

import android.framework.util.AndroidFileUtil;

public class AppConfig {
	/**
	 * Not final, so a change made at runtime alters the path that getAfterUnZip returns.
	 */
	public static String APP_DIR_NAME="SoundProject";

	public static String MUSIC_DIR_NAME = "music";

	/**
	 * Resolves "SoundProject/music/" through AndroidFileUtil, keeping the trailing slash.
	 */
	public static String getAfterUnZip() {
		return AndroidFileUtil.getSdcardPathName(APP_DIR_NAME + "/"
				+ MUSIC_DIR_NAME
				+ "/");
	}

	public static final String sp="sound_sp";
	public static final String shareDiyTimeKey="isdiyinstall";
	public static final String shareScreenTimeKey="screentime";
	public static final String file="app.dat";
	public static final String watchListFile="watchfile";
	public static final String sharefreFile="sharefreFile";
	public static final String packFile="packFile";
	public static final String weightFile="weight.txt";


	public static final String JSONOBJECT="sound_local_jsonobject";
	public final static String baseUrl="baseurl";
	public final static String IS_FIRST_START="is_first_start";
	public final static String isStart="is_start_song";
	public final static String IS_WIFI_DOWN="wifiautodown";
	public final static String BIAN_TING_BIAN_DOWN="biantingbianxia";
	public final static String DIAN_DIAN_XU_TING="duandianxuting";
	public final static String theSongDowned="com.acbfhb10460.receiver.action.theSongDowned";
	public final static String CHANGE_SONG="com.acbfhb10460.receiver.action.changeMusic";
	public final static String CLOSE_ALL="com.acbfhb10460.receiver.action.closeallactivity";

	/**
	 * Unlike most keys here, currentIndex and lastSongId are not final.
	 */
	public static String currentIndex="current_index";
	public static final String DINGSHI_INDEX="dingshi_index";
	public static final String dingshi_sp="sound_dingshisp";
	public static String lastSongId="last_song_id";
	public static final String lastSongIndex="last_song_index";
	public static final String lastSongPosition="last_song_position";
	/**
	 * Parallel to timeLong: the label at index i goes with the delay in milliseconds at
	 * timeLong[i]. For example, index 3 gives 30*60*1000 = 1,800,000 ms. Index 0 holds -1, the
	 * entry that schedules nothing. Both arrays must keep the same length and order.
	 */
	public static final String[] time={"关闭","10分钟","20分钟","30分钟","60分钟","90分钟"};
	public static final long[] timeLong={-1,10*60*1000,20*60*1000,30*60*1000,60*60*1000,90*60*1000};

	/**
	 * Control codes run 0x201 to 0x209, handler what codes 0x501 to 0x503, and notification button
	 * ids 0x301 to 0x303, so no two values here are equal.
	 */
	public static final int CONTROL_VALUE_CHANGEMUSIC=0x201;
	public static final int CONTROL_VALUE_LAST=0x202;
	public static final int CONTROL_VALUE_NEXT=0x203;
	public static final int CONTROL_VALUE_PLAY=0x204;
	public static final int CONTROL_VALUE_PAUSE=0x205;
	public static final int CONTROL_VALUE_SEEKUSER=0x206;
	public static final int SONG_CURRENT_POSITION=0x207;
	public static final int CONTROL_VALUE_HUANGE=0x208;
	public static final int startlastSong=0x209;

	public static final String EXTRA_CONTROL="control";
	public static final String SONG_LIST="song_list";
	public static final String SONG_INDEX="song_index";
	public static final String EXTRA_MUSICINDEX="musicindex";
	public static final String EXTRA_MUSICCURRENTLOC="currentposition";


	public static final int WHAT_CHANGEMUSIC=0x501;
	public static final int WHAT_CHANGEPROGRESS=0x502;
	public static final int WHAT_SEEKBARCHANGE=0x503;

	public final static String INTENT_BUTTONID_TAG = "ButtonId";//点击的哪个按钮
	public final static String ACTION_BUTTON = "com.acbfhb10460.receiver.notifications.intent.action.ButtonClick";//点击事件
	public final static int BUTTON_PLAY_ID=0x302;  //点击播放/暂停
	public final static int BUTTON_CLOSE_ID=0x303;  //点击关闭
	public final static int BUTTON_NEXT_ID=0x301;

	public static final String ABOUT_AD_SP_NAME="aboutad";
}
