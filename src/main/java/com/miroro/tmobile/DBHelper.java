/*
 * Stores metadata for recorded audio files in a single SQLite table. Its methods insert records,
 * update a record's time, delete records, and list all records. Seq is assigned by the database,
 * while update and delete match rows by FileName.
 */
package com.miroro.tmobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {
	public static final int DB_VERSION = 1;
	public static final String DB_NAME = "TMobile";
	public static final String TABLE_NAME = "AudioRecordList";
	
	Context context;
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		
		this.context = context;
	}

	/**
	 * Runs when the database file is first created. AUTOINCREMENT gives each insert a new Seq key
	 * that is never reused.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer qry = new StringBuffer();

		qry.append("CREATE TABLE " + TABLE_NAME + " ( ");
		qry.append("Seq INTEGER PRIMARY KEY AUTOINCREMENT, ");
		qry.append("FileName TEXT, ");
		qry.append("FilePath TEXT, ");
		qry.append("RecordTime TEXT)");
		
		db.execSQL(qry.toString());

		Log.v("SPG", "DB생성완료!!");
	}

	/**
	 * On any version change the table is dropped and recreated, so all stored records are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("SPG", "DB버전 업그레이드!!");
		
		db.execSQL("DROP TABLE "+TABLE_NAME);
		onCreate(db);
	}
	
	public void addAudioRecord(
			String fileName, String filePath,
			String recordTime) {
		
		// Opens the database, creating or upgrading it on first use. Values are bound as
		// parameters, so quotes in names need no escaping.
		SQLiteDatabase db = getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		
		sql.append("INSERT INTO "+TABLE_NAME+" ( ");
		sql.append("FileName, FilePath, RecordTime) ");
		sql.append("VALUES (?, ?, ?) ");

		db.execSQL(sql.toString(),
				new Object[] {fileName, filePath, recordTime});
		
		Log.v("SPG", "INSERT 완료!!");
	}
	
	public void updateRecordTime(String fileName, String recordTime) {
		SQLiteDatabase db = getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		
		// FileName has no unique constraint, so every row with that name gets the new time; if no
		// row matches, nothing changes.
		sql.append("UPDATE "+TABLE_NAME+" ");
		sql.append("SET RecordTime=? ");
		sql.append("WHERE FileName=? ");
		
		db.execSQL(sql.toString(), new Object[] {recordTime, fileName});
		Log.v("SPG", "UPDATE 완료!!");
	}
	
	public void deleteAudioRecord(String fileName) {
		SQLiteDatabase db = getWritableDatabase();
		StringBuffer sql = new StringBuffer();
		
		// Likewise removes every row that shares the name; the audio file on disk is not touched
		// here.
		sql.append("DELETE FROM "+TABLE_NAME+" ");
		sql.append("WHERE FileName=? ");
		
		db.execSQL(sql.toString(), new Object[] {fileName});
		Log.v("SPG", "DELETE 완료!!");
	}
	
	public ArrayList<AudioRecordInfo> getAudioRecords() {
		ArrayList<AudioRecordInfo> data = new ArrayList<AudioRecordInfo>();
		
		AudioRecordInfo record = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		StringBuffer qry = new StringBuffer();

		qry.append("SELECT Seq, FileName, FilePath, RecordTime ");
		qry.append("FROM " + TABLE_NAME);
		
		db = getReadableDatabase();
		// There is no ORDER BY, so rows come back in whatever order SQLite returns them; an empty
		// table yields an empty list.
		cursor = db.rawQuery(qry.toString(), null);
		
		while (cursor.moveToNext()) {
			record = new AudioRecordInfo();
			
			record.setSeq(cursor.getInt(0));
			record.setFileName(cursor.getString(1));
			record.setFilePath(cursor.getString(2));
			record.setRecordTime(cursor.getString(3));
			
			data.add(record);
		}
		cursor.close();

		Log.v("SPG", "SELECT 완료!!");

		return data;
	}

}
