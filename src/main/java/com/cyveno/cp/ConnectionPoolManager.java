package com.cyveno.cp;

import com.cyveno.pub.util.SystemConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据库连接池，连接参数取自classpath上的/db.properties，取出的连接不自动提交
 */
public class ConnectionPoolManager {
	private static ConnectionPoolManager instance;

	private HikariDataSource dataSource = new HikariDataSource();

	private ConnectionPoolManager() {
		SystemConfig config = SystemConfig.getInstance("/db.properties");
		dataSource.setDriverClassName(config.getProperty("driver"));
		dataSource.setJdbcUrl(config.getProperty("url"));
		dataSource.setUsername(config.getProperty("user"));
		dataSource.setPassword(config.getProperty("password"));
		dataSource.setAutoCommit(false);
	}

	public static synchronized ConnectionPoolManager getInstance() {
		if (instance == null) {
			instance = new ConnectionPoolManager();
		}
		return instance;
	}

	public Connection getConnection(Object owner) throws SQLException {
		return dataSource.getConnection();
	}

	public void freeConnection(Connection con, Object owner) {
		try {
			if (con != null) {
				con.close();
			}
		} catch (Exception ex) {
		}
	}
}
