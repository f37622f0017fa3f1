package com.cyveno.pub.util;

import java.sql.ResultSet;
import java.sql.Statement;

public class DBUtil {
	public static void freeStatement(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (Exception ex) {
		}
	}

	public static void freeResource(Statement statement, ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (Exception ex) {
		}
		freeStatement(statement);
	}
}
