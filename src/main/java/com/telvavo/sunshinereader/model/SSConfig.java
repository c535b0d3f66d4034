/*
 * A plain mutable holder for one name/value configuration entry. Its fields start as 0 and empty
 * strings, so getters return non-null until a setter stores null.
 */
package com.telvavo.sunshinereader.model;

/**
 * One name/value row of the configs table.
 */
public class SSConfig {
	private long id = 0;
	private String name = "";
	private String value = "";

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
