/*
 * Plain mutable record for one book: a local id, display fields, local and remote file paths,
 * timestamps, sizes, a status code and a version number. Every field starts at a non-null default:
 * empty strings, zero numbers, and 1 for status and version. A newly built instance therefore
 * returns no null from its getters unless a setter stores one. Each getter and setter only reads
 * or writes its matching field, with no checks.
 */
package com.telvavo.sunshinereader.model;

public class Book {
	
	private long id = 0;
	private String title = "";
	private String cover = "";
	private String author = "";
	private long last_read_time = 0;
	private String localfile = "";
	private long remote_book_id = 0;
	private long add_time = 0;
	private long filesize = 0;
	private long download_size = 0;
	/**
	 * Starts at 1 rather than 0. A default-constructed book therefore carries status 1 until
	 * setStatus changes it.
	 */
	private int status = 1;
	private String remotefile = "";
	private String remotecover = "";
	/**
	 * Also defaults to 1, so a book that is never given a version reports version 1.
	 */
	private int bookversion = 1;
	
	/**
	 * Leaves every field at its declared default; callers fill values in afterwards through the
	 * setters.
	 */
	public Book(){
		
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public long getLast_read_time() {
		return last_read_time;
	}

	public void setLast_read_time(long last_read_time) {
		this.last_read_time = last_read_time;
	}

	public String getLocalfile() {
		return localfile;
	}

	public void setLocalfile(String localfile) {
		this.localfile = localfile;
	}

	public long getRemote_book_id() {
		return remote_book_id;
	}

	public void setRemote_book_id(long remote_book_id) {
		this.remote_book_id = remote_book_id;
	}

	public long getAdd_time() {
		return add_time;
	}

	public void setAdd_time(long add_time) {
		this.add_time = add_time;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getDownload_size() {
		return download_size;
	}

	public void setDownload_size(long download_size) {
		this.download_size = download_size;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getRemotefile() {
		return remotefile;
	}

	public void setRemotefile(String remotefile) {
		this.remotefile = remotefile;
	}

	public String getRemotecover() {
		return remotecover;
	}

	public void setRemotecover(String remotecover) {
		this.remotecover = remotecover;
	}
	
	public void setBookversion(int bookversion){
		this.bookversion = bookversion;
	}
	
	public int getBookversion() {
		return this.bookversion;
	}
}
