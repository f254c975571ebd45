/*
 * Spring repository for pm_custom_user_authentication keyed by cid. getByCid reads one row,
 * addUserAuthentication inserts a row, and updateUserAuthentication rewrites every other column of
 * the row with the same cid. Each call builds a JdbcTemplate over the injected DataSource. Nothing
 * here chooses between insert and update; that choice is left to callers.
 */
package com.valdador.util.extension.P0015.userAuthentication.dao;

import com.valdador.util.extension.P0015.userAuthentication.UserAuthenticationData;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class UserAuthenticationDao {

	@Autowired
	private DataSource dataSource;

	/**
	 * Dane autoryzacji użytkownika o podanym CID lub null
	 */
	public UserAuthenticationData getByCid(String cid) {
		// An empty result gives null; if several rows share a cid, only the first is returned.
		List<UserAuthenticationData> rows = new JdbcTemplate(dataSource).query(
				"select cid, login, distinguished_name, position, org_unit, date_of_update from pm_custom_user_authentication where cid = ?",
				new BeanPropertyRowMapper<>(UserAuthenticationData.class), cid);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public void addUserAuthentication(UserAuthenticationData data) {
		// Placeholder order follows the column list, and a null getter value is bound as SQL NULL.
		new JdbcTemplate(dataSource).update(
				"insert into pm_custom_user_authentication (cid, login, distinguished_name, position, org_unit, date_of_update) values (?, ?, ?, ?, ?, ?)",
				data.getCid(), data.getLogin(), data.getDistinguished_name(), data.getPosition(), data.getOrg_unit(), data.getDate_of_update());
	}

	public void updateUserAuthentication(UserAuthenticationData data) {
		// cid is bound last to match the where clause; a cid with no row updates nothing and
		// raises no error.
		new JdbcTemplate(dataSource).update(
				"update pm_custom_user_authentication set login = ?, distinguished_name = ?, position = ?, org_unit = ?, date_of_update = ? where cid = ?",
				data.getLogin(), data.getDistinguished_name(), data.getPosition(), data.getOrg_unit(), data.getDate_of_update(), data.getCid());
	}
}
