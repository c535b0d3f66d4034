/*
 * Stores the reader's book library, settings, bookmarks and reading positions in a private SQLite
 * file, sunshine.db, which the constructor opens and upgrades once. The books, configs and
 * bookmarks readers build model objects by column position, so they depend on each table keeping
 * its column order. Each write compiles a statement, binds values, executes it and closes it. All
 * writes except storePosition and saveBookmark catch and print SQLExceptions. The book and config
 * methods are synchronized on this object, so setConfig's lookup-then-write and addBook's
 * insert-then-rowid query cannot interleave with another of them; the bookmark, position and close
 * methods take no lock.
 */
package com.telvavo.sunshinereader.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telvavo.sunshinereader.fbreader.book.Bookmark;
import com.telvavo.sunshinereader.help.updateVersions;
import com.telvavo.sunshinereader.model.Book;
import com.telvavo.sunshinereader.model.BookMark;
import com.telvavo.sunshinereader.model.SSConfig;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextFixedPosition;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SSBookSQLite{

	
	/**
	 * One connection, opened in the constructor and shared by every method until close().
	 */
	private final SQLiteDatabase myDatabase;
	
	
	public SSBookSQLite(Context context) {
		// MODE_PRIVATE keeps the file private to this app; a newly created file reports version 0.
		myDatabase = context.openOrCreateDatabase("sunshine.db", Context.MODE_PRIVATE, null);
		/* Begin Update database schema */
		updateVersions updateTables = new updateVersions(myDatabase);
		// Only one upgrade step runs per open, chosen by the stored version: the cases do not fall
		// through, and a version of 3 or more matches no case.
		switch (myDatabase.getVersion()) {
		case 0:
			updateTables.update_v0();
			break;
		case 1:
			updateTables.update_v1();
			break;
		case 2:
			updateTables.update_v2();	
			break;
		}
		/* End Update database schema */
		myDatabase.setVersion(3);
		// The version has just been set to 3 whichever step ran. VACUUM then rebuilds the whole
		// file on every open, dropping free pages at a cost that grows with the database size.
		myDatabase.execSQL("VACUUM");
		
		
	}
	
	
	
	/**
	 * Only books read at least once (last_read_time > 0), newest first, at most numLimit rows.
	 * Columns are read by position, in the column order of the books table; bookversion, added
	 * last by an upgrade, by its name.
	 */
	public synchronized List<Book> getLastReadBooks(final int numLimit){
		final List<Book> books=new ArrayList<Book>();
		// numLimit is concatenated into the SQL text; 0 yields no rows, and SQLite treats a
		// negative LIMIT as no limit.
		final Cursor cursor=myDatabase.rawQuery("SELECT * FROM books WHERE last_read_time>0 ORDER BY last_read_time DESC LIMIT "+numLimit, null);
		 while (cursor.moveToNext()) {  
			 Book item=new Book();  
			 item.setId(cursor.getInt(0));
			 item.setTitle(cursor.getString(1));
			 item.setCover(cursor.getString(2));
			 item.setAuthor(cursor.getString(3));
			 // Index 5 is last_read_time and 4 is localfile; the setters run out of column order,
			 // so keep these indices unchanged when editing.
			 item.setLast_read_time(cursor.getInt(5));
			 item.setLocalfile(cursor.getString(4));
			 item.setRemote_book_id(cursor.getInt(6));
			 item.setAdd_time(cursor.getInt(7));
			 item.setFilesize(cursor.getInt(8));
			 item.setDownload_size(cursor.getInt(9));
			 item.setStatus(cursor.getInt(10));
			 item.setRemotefile(cursor.getString(11));
			 item.setRemotecover(cursor.getString(12));
			 item.setBookversion(cursor.getInt(cursor.getColumnIndex("bookversion")));
			 books.add(item);
		 }  
		 cursor.close();
		return books;
		
	}
	
	
	public synchronized List<Book> getAllBooks(final int numLimit){
		final List<Book> books=new ArrayList<Book>();
		// Returns every row, highest id first, with the same position-based mapping as
		// getLastReadBooks.
		final Cursor cursor=myDatabase.rawQuery("SELECT * FROM books WHERE 1 ORDER BY id DESC", null);
		 while (cursor.moveToNext()) {  
			 Book item=new Book();  
			 item.setId(cursor.getInt(0));
			 item.setTitle(cursor.getString(1));
			 item.setCover(cursor.getString(2));
			 item.setAuthor(cursor.getString(3));
			 item.setLast_read_time(cursor.getInt(5));
			 item.setLocalfile(cursor.getString(4));
			 item.setRemote_book_id(cursor.getInt(6));
			 item.setAdd_time(cursor.getInt(7));
			 item.setFilesize(cursor.getInt(8));
			 item.setDownload_size(cursor.getInt(9));
			 item.setStatus(cursor.getInt(10));
			 item.setRemotefile(cursor.getString(11));
			 item.setRemotecover(cursor.getString(12));
			 item.setBookversion(cursor.getInt(cursor.getColumnIndex("bookversion")));
			 books.add(item);
		 }  
		 cursor.close();
		return books;
		
	}
	
	public synchronized Book getBook(final long id){
		Book book=null;
		Cursor cursor=myDatabase.rawQuery("SELECT * FROM books WHERE 1 AND [id]="+id+" ORDER BY id DESC", null);  
		// The loop builds a new Book for each row, so with several matches the last one read wins
		// (the lowest id, given the DESC order); no match leaves null.
		while (cursor.moveToNext()) {  
			 book= new Book(); 
			 book.setId(cursor.getInt(0));
			 book.setTitle(cursor.getString(1));
			 book.setCover(cursor.getString(2));
			 book.setAuthor(cursor.getString(3));
			 book.setLast_read_time(cursor.getInt(5));
			 book.setLocalfile(cursor.getString(4));
			 book.setRemote_book_id(cursor.getInt(6));
			 book.setAdd_time(cursor.getInt(7));
			 book.setFilesize(cursor.getInt(8));
			 book.setDownload_size(cursor.getInt(9));
			 book.setStatus(cursor.getInt(10));
			 book.setRemotefile(cursor.getString(11));
			 book.setRemotecover(cursor.getString(12));
			 book.setBookversion(cursor.getInt(cursor.getColumnIndex("bookversion")));
			 
		 }  
		 cursor.close();
		return book;
		
	}
	
    /**
     * True when some row's localfile matches either the bare file name or the full path. AND binds
     * tighter than OR, so the leading 1 has no effect.
     */
    public synchronized boolean getBookByLocalFile(File f){
    	boolean found=true;
		String[] localfile={f.getName(),f.getPath()};
    	// LIKE without wildcards still treats % and _ in a name as patterns and compares ASCII
    	// letters case-insensitively, so a.EPUB matches a.epub.
    	Cursor cursor=myDatabase.rawQuery("SELECT * FROM books WHERE 1 AND [localfile] LIKE ? OR [localfile] LIKE ?  ORDER BY id DESC", localfile);  
    	if(!cursor.moveToNext()){
    		found=false;
    	}
		 cursor.close();
		return found;
    	
    }
    
    /**
     * Same matching rule as the File overload, but on the given path only; returns the lowest-id
     * matching row, or null.
     */
    public synchronized Book getBookByLocalFile(String filepath){
    	Book book=null;
		String[] localfile={filepath};
    	Cursor cursor=myDatabase.rawQuery("SELECT * FROM books WHERE 1 AND [localfile] LIKE ?  ORDER BY id DESC", localfile);  
    	while (cursor.moveToNext()) {  
			 book= new Book(); 
			 book.setId(cursor.getInt(0));
			 book.setTitle(cursor.getString(1));
			 book.setCover(cursor.getString(2));
			 book.setAuthor(cursor.getString(3));
			 book.setLast_read_time(cursor.getInt(5));
			 book.setLocalfile(cursor.getString(4));
			 book.setRemote_book_id(cursor.getInt(6));
			 book.setAdd_time(cursor.getInt(7));
			 book.setFilesize(cursor.getInt(8));
			 book.setDownload_size(cursor.getInt(9));
			 book.setStatus(cursor.getInt(10));
			 book.setRemotefile(cursor.getString(11));
			 book.setRemotecover(cursor.getString(12));
			 book.setBookversion(cursor.getInt(cursor.getColumnIndex("bookversion")));
			 
		 }  
		 cursor.close();
		return book;
    	
    }
    
	public synchronized Book getBookByRemoteID(final long id){
		Book book=null;
		// Several rows can share a remote id. With DESC order the loop ends on the lowest id: rows
		// 7 and 3, both with remote id 42, return row 3.
		Cursor cursor=myDatabase.rawQuery("SELECT * FROM books WHERE  [remote_book_id]="+id+" ORDER BY id DESC", null);  
		while (cursor.moveToNext()) {  
			 book= new Book(); 
			 book.setId(cursor.getInt(0));
			 book.setTitle(cursor.getString(1));
			 book.setCover(cursor.getString(2));
			 book.setAuthor(cursor.getString(3));
			 book.setLast_read_time(cursor.getInt(5));
			 book.setLocalfile(cursor.getString(4));
			 book.setRemote_book_id(cursor.getInt(6));
			 book.setAdd_time(cursor.getInt(7));
			 book.setFilesize(cursor.getInt(8));
			 book.setDownload_size(cursor.getInt(9));
			 book.setStatus(cursor.getInt(10));
			 book.setRemotefile(cursor.getString(11));
			 book.setRemotecover(cursor.getString(12));
			 book.setBookversion(cursor.getInt(cursor.getColumnIndex("bookversion")));
			 
		 }  
		 cursor.close();
		return book;
		
	}
	
	/**
	 * Updates one row by primary key; an unknown id changes nothing and raises no error.
	 */
	public synchronized void updateReadTime(final long last_read_time,final long id){
		SQLiteStatement readTimeUpdateStatement =null;
		readTimeUpdateStatement = myDatabase.compileStatement("UPDATE [books] SET [last_read_time]=? WHERE [id]=?");
		readTimeUpdateStatement.bindLong(1,last_read_time);
		readTimeUpdateStatement.bindLong(2,id);
		try{
			readTimeUpdateStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
			
		readTimeUpdateStatement.close();
	}
	public synchronized void updateBookStatus(final int status,final long id){
		SQLiteStatement updateStatusStatement =null;
		updateStatusStatement = myDatabase.compileStatement("UPDATE [books] SET [status]=? WHERE [id]=?");
		// The status is bound as text, so 2 becomes "2"; SQLite then applies the column's type
		// affinity when storing it.
		updateStatusStatement.bindString(1,status+"");
		updateStatusStatement.bindLong(2,id);
		try{
			updateStatusStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
		
		updateStatusStatement.close();
	}
	
	public synchronized void updateBookFileSize(final long size,final long id){
		SQLiteStatement updateFileSizeStatement =null;
		updateFileSizeStatement = myDatabase.compileStatement("UPDATE [books] SET [filesize]=? WHERE [id]=?");
		updateFileSizeStatement.bindLong(1,size);
		updateFileSizeStatement.bindLong(2,id);
		try{
			updateFileSizeStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
		
		updateFileSizeStatement.close();
	}
	public synchronized void updateBookCover(final String cover,final long id){
		SQLiteStatement updateCoverStatement =null;
		updateCoverStatement = myDatabase.compileStatement("UPDATE [books] SET [cover]=? WHERE [id]=?");
		updateCoverStatement.bindString(1,cover);
		updateCoverStatement.bindLong(2,id);
		try{
			updateCoverStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
		
		updateCoverStatement.close();
	}
	
	public synchronized void updateBookLocalFile(final String file,final long id){
		SQLiteStatement updateLocalFileStatement =null;
		updateLocalFileStatement = myDatabase.compileStatement("UPDATE [books] SET [localfile]=? WHERE [id]=?");
		updateLocalFileStatement.bindString(1,file);
		updateLocalFileStatement.bindLong(2,id);
		try{
			updateLocalFileStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
		
		updateLocalFileStatement.close();
	}
	
	public synchronized void updateBookVersion(final long id,final long bookversion){
		SQLiteStatement updateBookVersionStatement =null;
		// A new version also zeroes status and download_size in the same statement, so the three
		// columns change together.
		updateBookVersionStatement = myDatabase.compileStatement("UPDATE [books] SET [bookversion]=?,[status]=0,[download_size]=0 WHERE [id]=?");
		updateBookVersionStatement.bindLong(1,bookversion);
		updateBookVersionStatement.bindLong(2,id);
		try{
			updateBookVersionStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
		
		updateBookVersionStatement.close();
	}
	public synchronized void updateBookDownloadSize(final long downloadsize,final long id){
		SQLiteStatement updateDownloadSizeStatement =null;
		updateDownloadSizeStatement = myDatabase.compileStatement("UPDATE [books] SET [download_size]=? WHERE [id]=?");
		updateDownloadSizeStatement.bindLong(1,downloadsize);
		updateDownloadSizeStatement.bindLong(2,id);
		try{
			updateDownloadSizeStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
		
		updateDownloadSizeStatement.close();
	}
	/**
	 * Returns the new rowid. last_read_time, download_size and status start at 0, so a new book
	 * stays out of getLastReadBooks until updateReadTime sets a positive time.
	 */
	public synchronized long addBook(final Book item){
		SQLiteStatement insertBookStatement =null;
		insertBookStatement = myDatabase.compileStatement("INSERT INTO [books] ([title],[cover],[author],[localfile],[last_read_time],[remote_book_id],[add_time],[filesize],[download_size],[status],[remotefile],[remotecover],[bookversion]) VALUES (?,?,?,?,0,?,?,?,0,0,?,?,?)");
		// bindString rejects null with IllegalArgumentException, so title, cover, author,
		// localfile, remotefile and remotecover must all be non-null.
		insertBookStatement.bindString(1, item.getTitle());
		insertBookStatement.bindString(2, item.getCover());
		insertBookStatement.bindString(3, item.getAuthor());
		insertBookStatement.bindString(4, item.getLocalfile());
		insertBookStatement.bindLong(5,item.getRemote_book_id());
		insertBookStatement.bindLong(6,item.getAdd_time());
		insertBookStatement.bindLong(7,item.getFilesize());
		insertBookStatement.bindString(8, item.getRemotefile());
		insertBookStatement.bindString(9, item.getRemotecover());
		insertBookStatement.bindLong(10,item.getBookversion());
		try{
			insertBookStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
			// A failed insert has no new row: 0, which callers take as not inserted.
			insertBookStatement.close();
			return 0;
		}
		
		insertBookStatement.close();
		// LAST_INSERT_ROWID is per connection; the lock keeps any other synchronized insert from
		// running between the execute and this query.
		Cursor cursor = myDatabase.rawQuery("SELECT LAST_INSERT_ROWID() ", null);
		cursor.moveToFirst();
		long id=  cursor.getLong(0);
		cursor.close();
		return id;
	}
	
	
	/**
	 * Removes only the books row; bookmarks and BookState rows for that id are left in place.
	 */
	public synchronized void delBook(final long id){
		SQLiteStatement delBookStatement =null;
		delBookStatement = myDatabase.compileStatement("DELETE FROM [books] WHERE [id]=?");
		delBookStatement.bindLong(1,id);
		try{
			delBookStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
		
		delBookStatement.close();
	}
	public synchronized SSConfig getConfig(String name){
		SSConfig myconfig=null;
		// String.valueOf turns a null name into the text "null". When names repeat, the lowest id
		// is returned; when none matches, null is returned.
		Cursor cursor=myDatabase.rawQuery("SELECT * FROM [configs] WHERE [name]=? ORDER BY [id] LIMIT 1", new String[]{String.valueOf(name)});  
		while (cursor.moveToNext()) {  
			 myconfig= new SSConfig(); 
			 myconfig.setId(cursor.getLong(0));
			 myconfig.setName(cursor.getString(1));
			 myconfig.setValue(cursor.getString(2));
			 
		 }  
		cursor.close();
		return myconfig;		
	}
	/**
	 * Upsert by name: an existing row has its value updated by id, otherwise a new row is
	 * inserted. The nested getConfig call re-enters this object's lock, which Java allows.
	 */
	public synchronized void setConfig(final SSConfig config){
		SQLiteStatement updateConfig =null;
		SQLiteStatement addConfig =null;
		SSConfig existing=getConfig(config.getName());
		if(existing!=null){
			updateConfig = myDatabase.compileStatement("UPDATE  [configs] SET [value]=? WHERE [id]=?");
			// bindString rejects null, so a config with a null value throws here instead of
			// storing NULL.
			updateConfig.bindString(1, config.getValue());
			updateConfig.bindLong(2, existing.getId());
			try{
				updateConfig.execute();
			} catch(SQLException e){
				e.printStackTrace();
			}

			updateConfig.close();			
		}else{
			addConfig = myDatabase.compileStatement("INSERT INTO  [configs] ([name],[value]) VALUES (?,?)");
			addConfig.bindString(1, config.getName());
			addConfig.bindString(2, config.getValue());
			try{
				addConfig.execute();
			} catch(SQLException e){
				e.printStackTrace();
			}

			addConfig.close();			
		}
	}
	public synchronized void delConfig(final String name){
		SQLiteStatement delConfigStatement =null;
		// Deletes every row with this name, including duplicates that getConfig never returns.
		delConfigStatement = myDatabase.compileStatement("DELETE FROM [configs] WHERE [name]=?");
		delConfigStatement.bindString(1,name);
		try{
			delConfigStatement.execute();
		} catch(SQLException e){
			e.printStackTrace();
		}
		
		delConfigStatement.close();
	}
	/**
	 * Calls on the closed database afterwards throw IllegalStateException.
	 */
	public void close() {
		if (myDatabase!=null) {
			myDatabase.close();
		}
    }
	public void storePosition(long bookId, ZLTextPosition position) {
		SQLiteStatement myStorePositionStatement =null;
		// The element index is stored in the word column. INSERT OR REPLACE overwrites an existing
		// row only when a unique key of BookState conflicts; otherwise it adds another row.
		myStorePositionStatement = myDatabase.compileStatement("INSERT OR REPLACE INTO BookState (book_id,paragraph,word,char) VALUES (?,?,?,?)");
        myStorePositionStatement.bindLong(1, bookId);
        myStorePositionStatement.bindLong(2, position.getParagraphIndex());
        myStorePositionStatement.bindLong(3, position.getElementIndex());
        myStorePositionStatement.bindLong(4, position.getCharIndex());
        // Unlike the book and config writes, an SQLException here is not caught and reaches the
        // caller.
        myStorePositionStatement.execute();
		myStorePositionStatement.close();
	}
	/**
	 * Inserts a bookmark stamped with the current time in milliseconds. insert returns the rowid,
	 * or -1 on failure, narrowed to int.
	 */
	public int saveBookmark(Bookmark bookmark,float position) {    	
		// The book id is narrowed to int before storing; ids above Integer.MAX_VALUE would wrap.
		final int ID = (int)bookmark.getBookId();
		Date date = new Date();
		String title=bookmark.getText();
		Log.i("mytest", "title:"+title);
		ContentValues cv = new ContentValues();  
		cv.put("book_id", ID);
		cv.put("title", title);
		cv.put("paragraphIndex", bookmark.getParagraphIndex());
		cv.put("elementIndex",bookmark.getElementIndex());
		cv.put("charIndex", bookmark.getCharIndex());
		cv.put("addTime", date.getTime());
		cv.put("position", position);
		int insertid=(int)myDatabase.insert("bookmarks", null, cv); 
		return insertid;
	}
	
	
	
	public List<BookMark> getAllBookMarks(long book_id) {
		final List<BookMark> bookmarks=new ArrayList<BookMark>();
		// Columns are read by position as id, book_id, title, paragraphIndex, elementIndex,
		// charIndex, addTime, position, which is the order saveBookmark's keys must map to.
		final Cursor cursor=myDatabase.rawQuery("SELECT * FROM bookmarks WHERE [book_id]="+book_id+" ORDER BY id DESC", null);
		 while (cursor.moveToNext()) {
			 BookMark item=new BookMark();  
			 item.setId(cursor.getInt(0));
			 item.setBook_id(cursor.getLong(1));
			 item.setTitle(cursor.getString(2));
			 item.setParagraphIndex(cursor.getInt(3));
			 item.setElementIndex(cursor.getInt(4));
			 item.setCharIndex(cursor.getInt(5));
			 item.setAddTime(cursor.getLong(6));
			 item.setPosition(cursor.getFloat(7));
			 bookmarks.add(item);
		 }
		 cursor.close();
		return bookmarks;
	}
	

    /**
     * With checkExist, a bookmark at the same book and exact paragraph, element and char index
     * makes this return -1 without inserting. A failed insert also returns -1.
     */
    public int saveBookmark(Bookmark bookmark,float position,boolean checkExist) {
    	if (checkExist) {
    		Cursor cursor=myDatabase.rawQuery("SELECT * FROM bookmarks WHERE  [book_id]="+bookmark.getBookId()+" AND [paragraphIndex]="+bookmark.getParagraphIndex()+" AND [elementIndex]="+bookmark.getElementIndex()+" AND [charIndex]="+bookmark.getCharIndex(), null);
    		if(cursor.moveToNext()){
    			 cursor.close();
    			 return -1;
    		  }
    		  cursor.close();
        	
        	}
			return saveBookmark(bookmark,position);
    }
	public ZLTextPosition getStoredPosition(long bookId) {
		ZLTextPosition position = null;
        Cursor cursor=myDatabase.rawQuery("SELECT paragraph,word,char FROM BookState WHERE book_id = "+bookId, null);
        Log.i("mytest", "SELECT paragraph,word,char FROM BookState WHERE book_id = "+bookId);
        // Only the first matching row is read; null means no position was stored for this book.
        if (cursor.moveToNext()) {
        	position= new ZLTextFixedPosition((int)cursor.getLong(0), (int)cursor.getLong(1), (int)cursor.getLong(2));
       }
      
       cursor.close();
    	return position;
	}

	
}
