/*
 * Holds one user record as plain string properties, each with a getter and setter and no checks,
 * so any value, including null, is stored and returned as given. rawid, academy_rawid,
 * class_rawid, jumin_number, telnum and shelnum start as "0". Every other field starts as the
 * empty string. A freshly built bean therefore returns no nulls until a setter stores one.
 */
package com.torbefen.info;

public class UserInfo {

	/**
	 * Defaults to "0" rather than empty, so code reading an unset record gets a numeric-looking
	 * string.
	 */
	private String rawid = "0";

	private String name = "";

	private String user_id = "";

	private String passwd = "";

	private String academy_rawid = "0";

	private String class_rawid = "0";

	private String address1 = "";

	private String address2 = "";

	private String jumin_number = "0";

	private String enname = "";

	private String telnum = "0";

	private String shelnum = "0";

	/**
	 * Kept as a raw string: no date format or parsing is applied on set or get.
	 */
	private String create_dt = "";

	/**
	 * Leaves every field at its declared default. Callers fill the record through the setters.
	 */
	public UserInfo() {
	}

	public String getAcademy_rawid() {
		return academy_rawid;
	}

	public String getAddress1() {
		return address1;
	}

	public String getAddress2() {
		return address2;
	}

	public String getClass_rawid() {
		return class_rawid;
	}

	public String getCreate_dt() {
		return create_dt;
	}

	public String getEnname() {
		return enname;
	}

	public String getJumin_number() {
		return jumin_number;
	}

	public String getName() {
		return name;
	}

	public String getPasswd() {
		return passwd;
	}

	public String getRawid() {
		return rawid;
	}

	public String getShelnum() {
		return shelnum;
	}

	public String getTelnum() {
		return telnum;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setAcademy_rawid(String academy_rawid) {
		this.academy_rawid = academy_rawid;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public void setClass_rawid(String class_rawid) {
		this.class_rawid = class_rawid;
	}

	public void setCreate_dt(String create_dt) {
		this.create_dt = create_dt;
	}

	public void setEnname(String enname) {
		this.enname = enname;
	}

	public void setJumin_number(String jumin_number) {
		this.jumin_number = jumin_number;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setRawid(String rawid) {
		this.rawid = rawid;
	}

	public void setShelnum(String shelnum) {
		this.shelnum = shelnum;
	}

	public void setTelnum(String telnum) {
		this.telnum = telnum;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}
