/*
 * Schema migration steps for the app's SQLite database, each run on the database passed to the
 * constructor. update_v0 builds the tables for a fresh install, and update_v1 upgrades a books
 * table that lacks bookversion. Both finish by calling update_v2, which adds the configs table.
 */
package com.telvavo.sunshinereader.help;

import android.database.sqlite.SQLiteDatabase;

public class updateVersions {
	private SQLiteDatabase myDatabase;
	
	public updateVersions(SQLiteDatabase database)
	{
		myDatabase = database;
	}
	
	public void update_v0()
	{
        // IF NOT EXISTS lets these creates run without failing on a database that already has some
        // of the tables.
        String sql = "CREATE TABLE IF NOT EXISTS BookState(" +
        		"book_id INTEGER UNIQUE NOT NULL REFERENCES Books(book_id)," +
        		"paragraph INTEGER NOT NULL," +
        		"word INTEGER NOT NULL," +
        		"char INTEGER NOT NULL)";
        myDatabase.execSQL(sql);
        
        // Already includes bookversion, so a database built here never needs update_v1.
        sql = "CREATE TABLE IF NOT EXISTS [books] (" +
        		"[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
        		"[title] VARCHAR(250)  NULL," +
        		"[cover] VARCHAR(250)  NULL," +
        		"[author] VARCHAR(50)  NULL," +
        		"[localfile] VARCHAR(250)  NULL," +
        		"[last_read_time] INTEGER  NULL," +
        		"[remote_book_id] INTEGER  NULL," +
        		"[add_time] INTEGER  NULL," +
        		"[filesize] INTEGER  NULL," +
        		"[download_size] INTEGER  NULL," +
        		"[status] INTEGER(2)  NULL," +
        		"[remotefile] VARCHAR(250)  NULL," +
        		"[remotecover] VARCHAR(250)  NULL," +
        		"[hastoc] INTEGER(1) DEFAULT '0' NULL," +
        		"[bookversion] INTEGER(3)" +
        		")";
		myDatabase.execSQL(sql);
		
		sql = "CREATE TABLE IF NOT EXISTS [bookmarks] (" +
				"[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"[book_id] INTEGER  NULL," +
				"[title] VARCHAR(250)  NULL," +
				"[paragraphIndex] INTEGER  NULL," +
				"[elementIndex] INTEGER  NULL," +
				"[charIndex] INTEGER  NULL," +
				"[addTime] INTEGER  NULL," +
				"[position] FLOAT(6,3)  NULL" +
				")";
		myDatabase.execSQL(sql);
		
		update_v2();
	}
	
	public void update_v1()
	{
		// SQLite rejects ADD COLUMN when the column already exists, so this step only suits a
		// books table without bookversion.
		String sql = "ALTER TABLE [books] ADD COLUMN [bookversion] INTEGER(3) ";
		myDatabase.execSQL(sql);
		
		update_v2();
	}
	
	public void update_v2()
	{
		// 新增 configs 表格，用于存储配置参数
		String sql = "CREATE TABLE [configs] (" +
				"[id] INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT," +
				"[name] VARCHAR(100)  NULL," +
				"[value] VARCHAR(250)  NULL" +
				")";
		// Without IF NOT EXISTS, execSQL throws an SQLException if configs already exists, so each
		// database must reach update_v2 only once.
		myDatabase.execSQL(sql);
	}
	
}
