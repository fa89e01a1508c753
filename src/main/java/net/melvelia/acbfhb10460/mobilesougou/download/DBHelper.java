/*
 * Opens the SQLite database coupon.db at version 1 and, on first creation, builds three tables:
 * downloadtask and hasdownloadtask, which share one layout of an autoincrement _id plus text
 * columns, and localfile_tab with a single file_name column. The public column-name constants are
 * the strings other code must use when reading or writing these tables.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static String DATABASE_NAME = "coupon.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, not onCreate, on devices that already
	 * have the database, so table changes in onCreate reach only new installs.
	 */
	public static int version = 1;
	public static String ID = "_id";
	public static String PROGRESSCOUNT = "progressCount";
	public static String CURRENTPROGRESS = "currentProgress";
	public static String DOWNLOADSTATE = "downloadState";
	public static String MOVIEHEADIMAGEPATH = "movieHeadImagePath";
	public static String FILESIZE = "fileSize";
	public static String MOVIENAME = "movieName";
	public static String DOWNLOADURL = "downloadUrl";
	public static String DOWNLOADFILE = "downloadFile";
	public static String PERCENTAGE = "percentage";
	public static String UUID = "uuid";
	public static String FILEPATH = "filePath";
	public static String MOVIEID = "movieId";
	public static String FINISHTIME = "finishTime";
	/**
	 * Columns are created with exactly these strings, so pakcageName and inAWrod must be used as
	 * spelled.
	 */
	public static String PAKCAGENAME = "pakcageName";
	public static String VERSIONCODE = "versionCode";
	public static String VERSIONNAME = "versionName";
	public static String INAWROD = "inAWrod";
	// 下载的表名
	public static final String DOWNLOADTASK_TABLE = "downloadtask";
	/**
	 * Every column but _id is text, so numbers such as progress compare as strings in SQL: "10"
	 * sorts before "9".
	 */
	private static final String CREATE_DOWNLOAD_TASK = " CREATE TABLE "
			+ DBHelper.DOWNLOADTASK_TABLE + " (" + DBHelper.ID + " integer primary key autoincrement,"
			+ DBHelper.MOVIEID + " text," + DBHelper.PROGRESSCOUNT + " text,"
			+ DBHelper.CURRENTPROGRESS + " text," + DBHelper.DOWNLOADSTATE + " text,"
			+ DBHelper.MOVIEHEADIMAGEPATH + " text," + DBHelper.FILESIZE + " text,"
			+ DBHelper.MOVIENAME + " text," + DBHelper.DOWNLOADURL + " text,"
			+ DBHelper.DOWNLOADFILE + " text," + DBHelper.PERCENTAGE + " text,"
			+ DBHelper.UUID + " text," + DBHelper.FILEPATH + " text,"
			+ DBHelper.PAKCAGENAME + " text," + DBHelper.VERSIONCODE + " text,"
			+ DBHelper.VERSIONNAME + " text," + DBHelper.INAWROD + " text,"
			+ DBHelper.FINISHTIME + " text" + ") ";
	
	public static final String HAS_DOWNLOADTASK_TABLE = "hasdownloadtask";
	
	/**
	 * Same columns as downloadtask, so a row can be copied between the two tables column for
	 * column.
	 */
	private static final String CREATE_HAS_DOWNLOAD_TASK = " CREATE TABLE "
			+  DBHelper.HAS_DOWNLOADTASK_TABLE + " (" + DBHelper.ID + " integer primary key autoincrement,"
			+ DBHelper.MOVIEID + " text," + DBHelper.PROGRESSCOUNT + " text,"
			+ DBHelper.CURRENTPROGRESS + " text," + DBHelper.DOWNLOADSTATE + " text,"
			+ DBHelper.MOVIEHEADIMAGEPATH + " text," + DBHelper.FILESIZE + " text,"
			+ DBHelper.MOVIENAME + " text," + DBHelper.DOWNLOADURL + " text,"
			+ DBHelper.DOWNLOADFILE + " text," + DBHelper.PERCENTAGE + " text,"
			+ DBHelper.UUID + " text," + DBHelper.FILEPATH + " text,"
			+ DBHelper.PAKCAGENAME + " text," + DBHelper.VERSIONCODE + " text,"
			+ DBHelper.VERSIONNAME + " text," + DBHelper.INAWROD + " text,"
			+ DBHelper.FINISHTIME + " text" + ") ";

	/** The table of finished files that Dao.deleteFileState clears by file name. */
	private static final String CREATE_LOCAL_FILE = " CREATE TABLE localfile_tab (file_name text) ";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist, inside the helper's transaction; if
		// any statement fails, none of the three tables is kept.
		db.execSQL(CREATE_DOWNLOAD_TASK);
		db.execSQL(CREATE_HAS_DOWNLOAD_TASK);
		db.execSQL(CREATE_LOCAL_FILE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
