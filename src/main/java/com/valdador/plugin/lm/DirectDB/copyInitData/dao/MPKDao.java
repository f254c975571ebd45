/*
 * Spring repository that reads one pm_custom_mpk row by nr_ckd through a JdbcTemplate over the
 * injected DataSource.
 */
package com.valdador.plugin.lm.DirectDB.copyInitData.dao;

import com.valdador.plugin.lm.DirectDB.copyInitData.MPK;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class MPKDao {

	@Autowired
	private DataSource dataSource;

	/**
	 * MPK o podanym numerze CKD lub null
	 */
	public MPK getMPKByNrCkd(String number) {
		// A list query instead of queryForObject, so no match gives null rather than
		// EmptyResultDataAccessException; with several matches the first row is kept.
		List<MPK> rows = new JdbcTemplate(dataSource).query("select mpk, opis, nr_ckd from pm_custom_mpk where nr_ckd = ?",
				new BeanPropertyRowMapper<>(MPK.class), number);
		return rows.isEmpty() ? null : rows.get(0);
	}
}
