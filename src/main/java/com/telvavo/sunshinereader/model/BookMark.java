/*
 * Mutable record for one saved bookmark: the owning book's id, a location given as paragraph,
 * element and character indices plus a float position, a title and an add time. The fields have no
 * initializers, so the numbers start at zero and the title at null until they are set.
 */
package com.telvavo.sunshinereader.model;

public class BookMark{
	private long id;
	/**
	 * Links the bookmark to a book by that book's id; nothing here checks that such a book exists.
	 */
	private long book_id;
	private int paragraphIndex;
	private int elementIndex;
	private int charIndex;
	private String title;
	private long addTime;
	private float position;
	
	public void setId(long id) {
		this.id = id;
	}
	public long getId() {
		return id;
	}
	public void setBook_id(long book_id) {
		this.book_id = book_id;
	}
	public long getBook_id() {
		return book_id;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setParagraphIndex(int paragraphIndex) {
		this.paragraphIndex = paragraphIndex;
	}
	public int getParagraphIndex() {
		return paragraphIndex;
	}
	public void setElementIndex(int elementIndex) {
		this.elementIndex = elementIndex;
	}
	public int getElementIndex() {
		return elementIndex;
	}
	public void setCharIndex(int charIndex) {
		this.charIndex = charIndex;
	}
	public int getCharIndex() {
		return charIndex;
	}
	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	public long getAddTime() {
		return addTime;
	}
	public void setPosition(float position) {
		this.position = position;
	}
	public float getPosition() {
		return position;
	}
}
