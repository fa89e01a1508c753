/*
 * Stores and reads download records in SQLite. The tables are downloadtask and hasdownloadtask,
 * localfile_tab, and any table whose name a caller passes in. Each method maps rows to or from
 * DownloadGameInfo, matching rows by the uuid column, except getInAword (package name) and
 * deleteFileState (file name). Most methods open a database through dbHelper, run one statement or
 * query, and close it before returning. The two update methods leave their handle open until
 * closeDb closes the helper. saveInfos alone opens the database file directly from a Context and
 * runs its insert in a transaction under the shared Lock monitor.
 */
package net.melvelia.acbfhb10460.mobilesougou.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class Dao {
	// 数据库与文件操作用的锁对象
	public static String Lock = "dblock";
	public static String file_Lock = "fileLock";
	/**
	 * 数据库名称
	 */
	private static final String DATABASE_NAME = "coupon.db";
	/** 数据库帮助类 */
	private DBHelper dbHelper;

	public Dao(Context context) {
		// Only the helper is built here; a database is opened by each method as it runs.
		dbHelper = new DBHelper(context);// 创建数据库助手

	}

	/**
	 * 判断这个应用是否还没有下载记录
	 * 
	 * @param uuid
	 * @return 没有记录时返回true
	 */
	public boolean hasNoInfos(String uuid) {
		// count(*) returns exactly one row even when no uuid matches, so moveToFirst always lands
		// on a row and getInt(0) reads 0 or more.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "select count(*)  from downloadtask where uuid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { uuid });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		// True means no record.
		return count == 0;
	}

	/**
	 * 保存下载任务的相关字段
	 * 
	 * @param info
	 */
	public void saveInfos(DownloadGameInfo info, Context c, String name) {
		// Lock is static, so inserts from every Dao instance share this one monitor and run one at
		// a time.
		synchronized (Lock) {
			// This opens the file by name through the given Context instead of through dbHelper,
			// so it is a separate connection that this method closes itself.
			SQLiteDatabase database = c.openOrCreateDatabase(DATABASE_NAME,
					Context.MODE_PRIVATE, null);
			database.beginTransaction(); // 手动设置开始事务
			try {
				// The table name is appended as given, so it must name a table that has all
				// seventeen listed columns.
				String sql = "insert into "
						+ name
						+ "(movieId,progressCount, currentProgress,downloadState,movieHeadImagePath,fileSize,movieName,downloadUrl,downloadFile,percentage,uuid,filePath,finishTime,pakcageName,versionCode,versionName,inAWrod) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// The order of this array must match the column list above one for one; the
				// seventeenth value fills inAWrod.
				Object[] bindArgs = { info.getMovieId(),
						info.getProgressCount(), info.getCurrentProgress(),
						info.getDownloadState(), info.getMovieHeadImagePath(),
						info.getFileSize(), info.getMovieName(),
						info.getDownloadUrl(), info.getDownloadFile(),
						info.getPercentage(), info.getUuid(),
						info.getFilePath(), info.getFinishTime(),
						info.getPakcageName(), info.getVersionCode(),
						info.getVersionName(), info.getInAWrod() };
				database.execSQL(sql, bindArgs);
				database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (SQLException e) {
				// The exception is printed and swallowed; setTransactionSuccessful was not
				// reached, so endTransaction rolls the insert back and the caller gets no signal.
				e.printStackTrace();
			} finally {
				database.endTransaction(); // 处理完成
			}
			database.close();
		}
	}

	/**
	 * 获得相应的最近下載記錄的字段
	 * 
	 * @param uuid
	 * @return
	 */
	public List<DownloadGameInfo> getInfos(String uuid) {
		List<DownloadGameInfo> list = new ArrayList<DownloadGameInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Only twelve columns are selected and read by position 0 to 11. downloadFile,
		// pakcageName, versionCode, versionName and inAWrod are not filled in by this method.
		String sql = "select movieId,progressCount, currentProgress,downloadState,movieHeadImagePath,fileSize,movieName,downloadUrl,percentage,uuid,filePath,finishTime from downloadtask where uuid=?";
		Cursor cursor = db.rawQuery(sql, new String[] { uuid });
		// An empty result gives an empty list, not null.
		while (cursor.moveToNext()) {
			DownloadGameInfo info = new DownloadGameInfo();

			info.setMovieId(cursor.getString(0));
			info.setProgressCount(cursor.getLong(1));
			info.setCurrentProgress(cursor.getLong(2));
			info.setDownloadState(cursor.getInt(3));
			info.setMovieHeadImagePath(cursor.getString(4));
			info.setFileSize(cursor.getString(5));
			info.setMovieName(cursor.getString(6));
			info.setDownloadUrl(cursor.getString(7));
			info.setPercentage(cursor.getString(8));
			info.setUuid(cursor.getString(9));
			info.setFilePath(cursor.getString(10));
			info.setFinishTime(cursor.getString(11));

			list.add(info);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 返回指定表内的所有数据
	 * 
	 * @param name
	 * @return
	 */
	public List<DownloadGameInfo> findalldata(String name) {
		List<DownloadGameInfo> infos = new ArrayList<DownloadGameInfo>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// All-null arguments select every column of every row, with no ordering clause.
		Cursor cursor = database.query(name, null, null, null, null, null, null);
		cursor.moveToFirst();

		// With an empty table getCount is 0 and the loop body never runs; otherwise moveToNext at
		// the end of each pass walks the rows in cursor order.
		for (int i = 0; i < cursor.getCount(); i++) {
			DownloadGameInfo dm = new DownloadGameInfo();
			// Columns are found by name here, so the table's column order does not matter, unlike
			// the positional reads in getInfos.
			dm.setMovieName(cursor.getString(cursor
					.getColumnIndex(DBHelper.MOVIENAME)));

			dm.setCurrentProgress(cursor.getLong(cursor
					.getColumnIndex(DBHelper.CURRENTPROGRESS)));

			dm.setDownloadState(cursor.getInt(cursor
					.getColumnIndex(DBHelper.DOWNLOADSTATE)));

			dm.setDownloadUrl(cursor.getString(cursor
					.getColumnIndex(DBHelper.DOWNLOADURL)));

			dm.setFilePath(cursor.getString(cursor
					.getColumnIndex(DBHelper.FILEPATH)));

			dm.setFileSize(cursor.getString(cursor
					.getColumnIndex(DBHelper.FILESIZE)));

			dm.setFinishTime(cursor.getString(cursor
					.getColumnIndex(DBHelper.FINISHTIME)));

			dm.setMovieHeadImagePath(cursor.getString(cursor
					.getColumnIndex(DBHelper.MOVIEHEADIMAGEPATH)));

			dm.setMovieId(cursor.getString(cursor
					.getColumnIndex(DBHelper.MOVIEID)));

			dm.setMovieName(cursor.getString(cursor
					.getColumnIndex(DBHelper.MOVIENAME)));

			dm.setPercentage(cursor.getString(cursor
					.getColumnIndex(DBHelper.PERCENTAGE)));

			dm.setProgressCount(cursor.getLong(cursor
					.getColumnIndex(DBHelper.PROGRESSCOUNT)));

			dm.setUuid(cursor.getString(cursor.getColumnIndex(DBHelper.UUID)));

			dm.setPakcageName(cursor.getString(cursor
					.getColumnIndex(DBHelper.PAKCAGENAME)));

			dm.setVersionCode(cursor.getString(cursor
					.getColumnIndex(DBHelper.VERSIONCODE)));

			dm.setInAWrod(cursor.getString(cursor
					.getColumnIndex(DBHelper.INAWROD)));

			dm.setVersionName(cursor.getString(cursor
					.getColumnIndex(DBHelper.VERSIONNAME)));
			infos.add(dm);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (database != null) {
			database.close();
		}
		return infos;
	}

	/**
	 * 返回指定表中uuid以给定值结尾的第一条数据，没有则返回null
	 * 
	 * @param name
	 * @param uuid
	 * @return
	 */
	public DownloadGameInfo findDownloadgameinfo(String name, String uuid) {
		// The whole table is loaded into memory first, then searched.
		List<DownloadGameInfo> infos = new ArrayList<DownloadGameInfo>();
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Cursor cursor = database.query(name, null, null, null, null, null, null);
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++) {
			DownloadGameInfo dm = new DownloadGameInfo();
			dm.setMovieName(cursor.getString(cursor
					.getColumnIndex(DBHelper.MOVIENAME)));

			dm.setCurrentProgress(cursor.getLong(cursor
					.getColumnIndex(DBHelper.CURRENTPROGRESS)));

			dm.setDownloadState(cursor.getInt(cursor
					.getColumnIndex(DBHelper.DOWNLOADSTATE)));

			dm.setDownloadUrl(cursor.getString(cursor
					.getColumnIndex(DBHelper.DOWNLOADURL)));

			dm.setFilePath(cursor.getString(cursor
					.getColumnIndex(DBHelper.FILEPATH)));

			dm.setFileSize(cursor.getString(cursor
					.getColumnIndex(DBHelper.FILESIZE)));

			dm.setFinishTime(cursor.getString(cursor
					.getColumnIndex(DBHelper.FINISHTIME)));

			dm.setMovieHeadImagePath(cursor.getString(cursor
					.getColumnIndex(DBHelper.MOVIEHEADIMAGEPATH)));

			dm.setMovieId(cursor.getString(cursor
					.getColumnIndex(DBHelper.MOVIEID)));

			dm.setMovieName(cursor.getString(cursor
					.getColumnIndex(DBHelper.MOVIENAME)));

			dm.setPercentage(cursor.getString(cursor
					.getColumnIndex(DBHelper.PERCENTAGE)));

			dm.setProgressCount(cursor.getLong(cursor
					.getColumnIndex(DBHelper.PROGRESSCOUNT)));

			dm.setUuid(cursor.getString(cursor.getColumnIndex(DBHelper.UUID)));

			dm.setPakcageName(cursor.getString(cursor
					.getColumnIndex(DBHelper.PAKCAGENAME)));

			dm.setVersionCode(cursor.getString(cursor
					.getColumnIndex(DBHelper.VERSIONCODE)));

			dm.setInAWrod(cursor.getString(cursor
					.getColumnIndex(DBHelper.INAWROD)));

			dm.setVersionName(cursor.getString(cursor
					.getColumnIndex(DBHelper.VERSIONNAME)));
			infos.add(dm);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (database != null) {
			database.close();
		}
		for (int i = 0; i < infos.size(); i++) {
			// This is a suffix match. A stored uuid "task-42" matches the argument "42" as well as
			// "task-42", and the first match in cursor order is returned.
			if (infos.get(i).getUuid().endsWith(uuid)) {
				return infos.get(i);
			}
		}
		// Reached when the table is empty or no stored uuid ends with the argument.
		return null;
	}

	/**
	 * 判断表名为name的表中是否不存在对应的文件id
	 * 
	 * @param id
	 * @param name
	 * @return 不存在时返回true
	 */
	public boolean isFileAbsent(String id, String name) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Despite the parameter name, the value is compared with the uuid column of the named
		// table.
		String sql = "select count(*)  from " + name + " where "
				+ DBHelper.UUID + "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { id });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count == 0;
	}

	/**
	 * 验证下载任务是否存在
	 * 
	 * @param id
	 * @return
	 */
	public boolean taskIsExist(String id) {
		boolean exists = false;

		// A writable database is opened although only a query runs; the result is true when at
		// least one downloadtask row has this uuid.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// 指定查询的字段；
		// 指定查询的条件；
		Cursor c = db.query("downloadtask", null, DBHelper.UUID + "=?",
				new String[] { id }, null, null, null);
		if (c.getCount() != 0) {
			exists = true;
			c.close();
			db.close();
		} else {
			exists = false;
			c.close();
			db.close();
		}
		return exists;
	}

	/**
	 * 修改指定进度
	 * 
	 * @param id
	 * @param cv
	 */
	public void updateShelfProgress(String id, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Only the columns present in cv change, and every downloadtask row with this uuid is
		// updated; the database is not closed here.
		db.update("downloadtask", cv, DBHelper.UUID + "=?", new String[] { id });

	}

	/**
	 * 修改保存的内容
	 * 
	 * @param id
	 * @param cv
	 */
	public void updatehasdownload(String id, ContentValues cv) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Same as updateShelfProgress, but on the hasdownloadtask table.
		db.update("hasdownloadtask", cv, DBHelper.UUID + "=?", new String[] { id });
	}

	/**
	 * 关闭数据库
	 */
	public void closeDb() {
		// Closes the helper's database, including the handles the two update methods leave open.
		dbHelper.close();
	}

	/**
	 * 删除指定表名中的指定文件id
	 * 
	 * @param id
	 * @param name
	 */
	public void delete(String id, String name) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row with this uuid from the named table; when none match, nothing changes.
		db.execSQL("delete from " + name + " where " + DBHelper.UUID + "=?",
				new Object[] { id });
		db.close();
	}

	/**
	 * 删除下载完成的文件状态表中的相应的文件名称
	 * 
	 * @param fileName
	 */
	public void deleteFileState(String fileName) {
		// Rows here are matched on file_name, not on uuid.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String whereClause = "file_name=?";// 删除的条件
		String[] whereArgs = { fileName };// 删除的条件参数
		db.delete("localfile_tab", whereClause, whereArgs);// 执行删除
		db.close();
	}

	/**
	 * 如果这个应用下载过了,通过包名来得到有没有关于升级的字段值
	 * 
	 * @param packageName
	 * @return
	 */
	public String getInAword(String packageName) {
		// Returns inAWrod from the first hasdownloadtask row with this package name, or "" when
		// there is none; for example, a package with no stored row gives "".
		String inaword = "";
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		// 指定查询的字段；
		// 指定查询的条件；
		Cursor c = db.query("hasdownloadtask", null, DBHelper.PAKCAGENAME
				+ "=?", new String[] { packageName }, null, null, null);
		if (c.getCount() != 0) {
			// When several rows share the package name, the first one in cursor order is used.
			c.moveToFirst();
			inaword = c.getString(c.getColumnIndex(DBHelper.INAWROD));
			db.close();
		} else {
			db.close();

			inaword = "";
		}
		c.close();
		return inaword;
	}
}
