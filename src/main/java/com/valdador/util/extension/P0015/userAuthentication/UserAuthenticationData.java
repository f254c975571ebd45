/*
 * Mutable bean for one pm_custom_user_authentication row, read by UserAuthenticationDao through
 * BeanPropertyRowMapper and written by its insert and update methods.
 */
package com.valdador.util.extension.P0015.userAuthentication;

import java.util.Date;

/**
 * Wiersz tabeli pm_custom_user_authentication
 */
public class UserAuthenticationData {

	/**
	 * Property names follow the column names, underscores included, and BeanPropertyRowMapper
	 * matches each selected column to the setter of that name.
	 */
	private String cid;
	private String login;
	private String distinguished_name;
	private String position;
	private String org_unit;
	/**
	 * Passed as is to the JDBC insert and update.
	 */
	private Date date_of_update;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getDistinguished_name() {
		return distinguished_name;
	}

	public void setDistinguished_name(String distinguished_name) {
		this.distinguished_name = distinguished_name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getOrg_unit() {
		return org_unit;
	}

	public void setOrg_unit(String org_unit) {
		this.org_unit = org_unit;
	}

	public Date getDate_of_update() {
		return date_of_update;
	}

	public void setDate_of_update(Date date_of_update) {
		this.date_of_update = date_of_update;
	}
}
