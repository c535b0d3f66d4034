/*
 * A mutable bean for the signed-in account's profile fields. Each field defaults to 0 or the empty
 * string, so getters return non-null until a setter stores null.
 */
package com.telvavo.sunshinereader.model;

/**
 * The logged-in user. photo is the local path of the downloaded picture.
 */
public class User {
	/**
	 * The shelf menu test stores user_id as the text "7" and expects it back here as the int 7.
	 */
	private int id = 0;
	private String username = "";
	private String nickname = "";
	private String phone = "";
	private String email = "";
	private String photo = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
