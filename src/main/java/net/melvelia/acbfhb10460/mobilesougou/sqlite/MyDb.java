/*
 * SQLite helper for one table of audio records. onCreate builds the table the first time the
 * database opens. insert replaces everything in the table with a given list, and query returns
 * every row. Both public methods fetch the writable database into the shared db field before they
 * use it. onUpgrade is empty, so a higher version number leaves the schema unchanged.
 */
package net.melvelia.acbfhb10460.mobilesougou.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import net.melvelia.acbfhb10460.mobilesougou.entity.AudioFiles;

public class MyDb extends SQLiteOpenHelper {
	/**
	 * Every column except _id is declared text, so SQLite's type affinity stores the values as
	 * text. The name constants are compile-time constants, so declaring them further down does not
	 * leave them null here.
	 */
	private static final String    CREATE_TBL_AUDIO=" CREATE TABLE "+
			MyDb.DB_TABLE_AUDIO+" ("+
			MyDb.DB_TABLE_FIELD_ID+" integer primary key autoincrement,"+
			MyDb.DB_TABLE_FIELD_SONG_ID+ " text,"+
			MyDb.DB_TABLE_FIELD_SONG_file+ " text,"+
			MyDb.DB_TABLE_FIELD_SONG_name+ " text,"+
			MyDb.DB_TABLE_FIELD_SONG_duration+ " text,"+
			MyDb.DB_TABLE_FIELD_SONG_playNum+ " text,"+
			MyDb.DB_TABLE_FIELD_SONG_coin+ " text,"+
			MyDb.DB_TABLE_FIELD_SONG_categoryName+ " text,"+
			MyDb.DB_TABLE_FIELD_SONG_icon+ " text"
			+") ";
	public static final String DB_NAME="yinpin";
	public static final String DB_TABLE_AUDIO ="audiofiles";
	/**
	 * The table's own autoincrement key is "_id", the column name Android cursor adapters expect.
	 * The song's own id is kept separately in "id".
	 */
	public static final String DB_TABLE_FIELD_ID="_id";
	public static final String DB_TABLE_FIELD_SONG_ID="id";
	public static final String DB_TABLE_FIELD_SONG_file="file";
	public static final String DB_TABLE_FIELD_SONG_name="name";
	public static final String DB_TABLE_FIELD_SONG_duration="duration";
	public static final String DB_TABLE_FIELD_SONG_playNum="playnum";
	public static final String DB_TABLE_FIELD_SONG_coin="coin";
	public static final String DB_TABLE_FIELD_SONG_categoryName="categoryname";
	public static final String DB_TABLE_FIELD_SONG_icon="icon";
	private SQLiteDatabase db;
	public MyDb(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
		super(context, name, factory, version);
	}
	/**
	 * Fixed database name and schema version 1. onUpgrade is called only if this number is raised.
	 */
	public MyDb(Context context) {
		super(context, DB_NAME, null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		db=sqLiteDatabase;
		db.execSQL(CREATE_TBL_AUDIO);
	}
	public void insert(List<AudioFiles> list){
		// A full replace. The null where clause deletes every row, then one row is inserted per
		// list entry, in list order. No transaction wraps this, so each statement commits on its
		// own. An empty list leaves the table empty.
		db=getWritableDatabase();
		db.delete(DB_TABLE_AUDIO,null,null);
		for (int i = 0; i <list.size() ; i++) {
			ContentValues values=new ContentValues();
			values.put(DB_TABLE_FIELD_SONG_ID,list.get(i).getId());
			values.put(DB_TABLE_FIELD_SONG_file,list.get(i).getFile());
			values.put(DB_TABLE_FIELD_SONG_icon,list.get(i).getIcon());
			values.put(DB_TABLE_FIELD_SONG_name,list.get(i).getName());
			values.put(DB_TABLE_FIELD_SONG_duration,list.get(i).getDuration());
			values.put(DB_TABLE_FIELD_SONG_playNum,list.get(i).getPlayNum());
			values.put(DB_TABLE_FIELD_SONG_coin,list.get(i).getCoin());
			values.put(DB_TABLE_FIELD_SONG_categoryName,list.get(i).getCategoryName());
			// A failed insert returns -1, which is ignored, and the loop goes on.
			db.insert(DB_TABLE_AUDIO, null, values);
		}


	}
	public Cursor query(){
		db=getWritableDatabase();

		// All columns and rows with no filter or ordering. The caller owns the returned cursor and
		// must close it.
		Cursor cursor=db.query(DB_TABLE_AUDIO, null, null, null, null, null, null);
		return cursor;
	}
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

	}

}
