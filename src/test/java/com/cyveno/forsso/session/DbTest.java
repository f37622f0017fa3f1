package com.cyveno.forsso.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.cyveno.cp.ConnectionPoolManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.springframework.mock.web.MockHttpServletRequest;

/** Empties the H2 in-memory tables before each test; the connection comes from the project's pool. */
public abstract class DbTest {
	protected Connection con;

	@Before
	public void open() throws Exception {
		con = ConnectionPoolManager.getInstance().getConnection(this);
		sql("delete from tab_session", "delete from tab_employee_account", "delete from foronline_session_artifact",
				"delete from bsm_domain", "delete from bsm_virtual_domain", "delete from bsm_domain_product", "delete from bsm_emp_menu");
	}

	@After
	public void close() {
		ConnectionPoolManager.getInstance().freeConnection(con, this);
	}

	protected void sql(String... statements) throws Exception {
		Statement statement = con.createStatement();
		for (String s : statements) {
			statement.execute(s);
		}
		statement.close();
		con.commit();
	}

	protected String query(String sql) throws Exception {
		Statement statement = con.createStatement();
		ResultSet rs = statement.executeQuery(sql);
		StringBuilder rows = new StringBuilder();
		while (rs.next()) {
			rows.append(rows.length() > 0 ? "," : "").append(rs.getString(1));
		}
		statement.close();
		return rows.toString();
	}

	/** A GET for the URI whose HTTP session holds a login that createUserSession stored under the session's id. */
	protected MockHttpServletRequest loggedIn(String uri, String empNo, String domainNo) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
		request.setServletPath(uri);
		String sessionNo = request.getSession().getId();
		request.getSession().setAttribute("emp_no", empNo);
		request.getSession().setAttribute("session_id", sessionNo);
		request.getSession().setAttribute("domain_no", domainNo);
		Session session = new Session(empNo);
		session.setSessionNo(sessionNo);
		session.createUserSession(con);
		con.commit();
		return request;
	}

	protected static void assertFails(String message, Check check) {
		try {
			check.run();
			fail("expected: " + message);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	protected interface Check {
		void run() throws Exception;
	}
}
