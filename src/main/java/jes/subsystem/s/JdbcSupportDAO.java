/*
 * Spring builds this repository with the application's DataSource, and its constructor fills
 * static fields that the static getters expose anywhere. The getters return null until a context
 * has created the bean, and each new context overwrites the fields.
 */
package jes.subsystem.s;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import jes.pub.runtime.DBType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * 以应用的数据源提供全局JdbcTemplate及数据库类型
 */
@Repository
public class JdbcSupportDAO {
	private static JdbcTemplate jdbcTemplate;
	private static DBType dbType;

	@Autowired
	public JdbcSupportDAO(DataSource dataSource) {
		jdbcTemplate = new JdbcTemplate(dataSource);
		String product = jdbcTemplate.execute(new ConnectionCallback<String>() {
			@Override
			public String doInConnection(Connection conn) throws SQLException {
				return conn.getMetaData().getDatabaseProductName().toLowerCase();
			}
		});
		// dbType stays null when the product name contains no enum name; for example, "H2" lowers
		// to "h2" and matches h2, and if several names matched, the last in declaration order
		// would win.
		dbType = null;
		for (DBType type : DBType.values()) {
			if (product.contains(type.name())) dbType = type;
		}
	}

	public static JdbcTemplate getJdbcTemplate() {
		return jdbcTemplate;
	}

	public static DBType getDbType() {
		return dbType;
	}
}
