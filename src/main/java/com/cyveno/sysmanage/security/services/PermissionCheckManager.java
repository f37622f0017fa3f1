package com.cyveno.sysmanage.security.services;

import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 按授权表判断域是否开通了产品、员工是否可以使用菜单
 */
public class PermissionCheckManager {
	public boolean checkIfDomainHasProductPermission(int domainNo, int productNo, Connection con) throws FLException {
		return exists("select 1 from bsm_domain_product where domain_no = ? and product_no = ?", con, domainNo, productNo);
	}

	public boolean checkIfUserCanVisitMenu(int empNo, int domainNo, int menuNo, Connection con) throws FLException {
		return exists("select 1 from bsm_emp_menu where emp_no = ? and domain_no = ? and menu_no = ?", con, empNo, domainNo, menuNo);
	}

	private boolean exists(String sql, Connection con, int... values) throws FLException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = con.prepareStatement(sql);
			for (int i = 0; i < values.length; i++) {
				statement.setInt(i + 1, values[i]);
			}
			resultSet = statement.executeQuery();
			return resultSet.next();
		} catch (Exception e) {
			throw new SysException("检查权限出错", e);
		} finally {
			DBUtil.freeResource(statement, resultSet);
		}
	}
}
