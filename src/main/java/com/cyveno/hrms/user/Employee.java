package com.cyveno.hrms.user;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * 员工帐号，type为"-1"的是域管理员
 */
public class Employee {
	private String domainNo;
	private String type;

	public String getDomainNo() {
		return domainNo;
	}

	public String getType() {
		return type;
	}

	public static Employee getEmpInfo(String empNo, Connection con) throws FLException {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			statement = con.prepareStatement("select domain_no, emp_type from tab_employee_account where emp_no = ?");
			statement.setString(1, empNo);
			resultSet = statement.executeQuery();
			if (!resultSet.next()) {
				throw new AppException("用户身份不合法");
			}
			Employee employee = new Employee();
			employee.domainNo = resultSet.getString(1);
			employee.type = resultSet.getString(2);
			return employee;
		} catch (FLException e) {
			throw e;
		} catch (Exception e) {
			throw new SysException("获取员工信息出错", e);
		} finally {
			DBUtil.freeResource(statement, resultSet);
		}
	}
}
