package com.cyveno.forsso.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class SessionTest extends DbTest {
	@Test
	public void loginKeepsOneSessionPerEmployeeAndLogoutEndsIt() throws Exception {
		MockHttpServletRequest first = loggedIn("/main.jsp", "1001", "10");
		MockHttpServletRequest second = loggedIn("/main.jsp", "1001", "10");
		String secondNo = second.getSession().getId();
		assertEquals(secondNo, query("select session_no from tab_session where emp_no = '1001'"));
		assertFails("用户已在别处登录", () -> new Session().checkUserSession(first, con));
		new Session().checkUserSession("1001", secondNo, con);

		Session.deleteUserSession(second, con);
		assertEquals("", query("select session_no from tab_session"));
		assertNull(second.getSession(false));
		assertFails("登录信息丢失,无法获取会话信息", () -> Session.deleteUserSession(new MockHttpServletRequest(), con));
	}

	@Test
	public void sessionTimesOutAfterTheEmployeesSessionTime() throws Exception {
		sql("insert into tab_employee_account(emp_no, domain_no, session_time) values('1001', 10, 5)");
		MockHttpServletRequest request = loggedIn("/main.jsp", "1001", "10");
		sql("update tab_session set update_time = SYSDATE - INTERVAL '5' MINUTE");
		new Session().checkUserSession(request, con);
		Session stored = SessionDAO.getSession("1001", con);
		assertEquals(stored.getNowTime(), stored.getUpdateTime());

		sql("update tab_session set update_time = SYSDATE - INTERVAL '6' MINUTE");
		assertFails("登录超时，请重新登录", () -> new Session().checkUserSession(request, con));
		Session loaded = SessionDAO.getSession("1001", con);
		assertFails("登录超时，请重新登录", () -> new Session().checkUserSession(request, loaded, con));
		assertFails("登录超时，请重新登录", () -> new Session().checkUserSession("1001", loaded.getSessionNo(), con));
	}

	@Test
	public void sessionTimeFallsBackToSsoProperties() throws Exception {
		sql("insert into tab_employee_account(emp_no, domain_no) values('1001', 10)");
		assertEquals(60, new Session().getSessionTime("1001", con));
		assertEquals(60, new Session().getSessionTime("9999", con));
		MockHttpServletRequest request = loggedIn("/main.jsp", "1001", "10");
		sql("update tab_session set update_time = SYSDATE - INTERVAL '60' MINUTE");
		new Session().checkUserSession(request, con);
	}

	@Test
	public void checkUserSessionRejectsMissingLogins() throws Exception {
		assertFails("登录信息丢失,无法获取会话信息", () -> new Session().checkUserSession(new MockHttpServletRequest(), con));
		MockHttpServletRequest noEmp = new MockHttpServletRequest();
		noEmp.getSession();
		assertFails("登录信息丢失,无法获取登录用户", () -> new Session().checkUserSession(noEmp, con));
		noEmp.getSession().setAttribute("emp_no", "1001");
		assertFails("登录用户信息丢失,无法获取登录用户信息", () -> new Session().checkUserSession(noEmp, con));
		assertFails("登录用户信息丢失,无法获取登录用户信息", () -> new Session().checkUserSession(noEmp, null, con));
		assertFails("登录用户信息丢失,无法获取用户信息", () -> new Session().checkUserSession("1001", "S1", con));
	}

	@Test
	public void loginReadersTakeTheHttpSession() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		assertFails("登录用户信息丢失", () -> Session.getLoginEmpNo(request));
		assertNull(Session.getWebSiteLoginEmpNo(request));
		assertFails("登录用户信息丢失", () -> Session.getSession(request));
		String[] names = { "emp_no", "emp_name", "emp_acct", "domain_name", "domain_cname", "login_domain_name", "domain_no", "login_type", "session_id" };
		for (String name : names) {
			request.getSession().setAttribute(name, name + "1");
		}
		request.getSession().setAttribute("emp_name", "");
		assertFails("登录用户信息丢失", () -> Session.getLoginEmpName(request));
		assertEquals("emp_no1 emp_no1 emp_acct1 domain_name1 domain_cname1 login_domain_name1 domain_no1 login_type1",
				Session.getLoginEmpNo(request) + " " + Session.getWebSiteLoginEmpNo(request) + " " + Session.getLoginEmpAcct(request)
				+ " " + Session.getLoginDomainName(request) + " " + Session.getLoginDomainCName(request) + " "
				+ Session.getLoginLoginDomainName(request) + " " + Session.getLoginDomainNo(request) + " " + Session.getLoginType(request));
		Session session = Session.getSession(request);
		assertEquals("session_id1 domain_name1 login_domain_name1 emp_no1 emp_acct1 domain_no1", session.getSessionNo() + " "
				+ session.getDomainName() + " " + session.getLoginDomainName() + " " + session.getEmpNo() + " "
				+ session.getEmpAcct() + " " + session.getDomainNo());
	}

	@Test
	public void artifactsAndDomainSessionsAreRemovedByOwner() throws Exception {
		sql("insert into bsm_domain values(10, 'a.com')", "insert into bsm_domain values(20, 'c.com')",
				"insert into bsm_virtual_domain values(10, 'b.com')",
				"insert into tab_employee_account(emp_no, domain_no) values('1001', 10)",
				"insert into tab_employee_account(emp_no, domain_no) values('2001', 20)");
		SessionDAO.generateArtifact("A1", "S1", "a.com", "1001", "/a", con);
		SessionDAO.generateArtifact("A2", "S2", "b.com", "1002", "/b", con);
		SessionDAO.generateArtifact("A3", "S3", "c.com", "2001", "/c", con);
		SessionDAO.generateArtifact("A4", "S4", "c.com", "1001", "/c", con);
		SessionDAO.deleteArtifact("1001", con);
		assertEquals("A2,A3", query("select artifact from foronline_session_artifact order by artifact"));
		SessionDAO.generateArtifact("A1", "S1", "a.com", "1001", "/a", con);
		SessionDAO.deleteDomainArtifact("10", con);
		assertEquals("A3", query("select artifact from foronline_session_artifact"));

		loggedIn("/main.jsp", "1001", "10");
		loggedIn("/main.jsp", "2001", "20");
		SessionDAO.deleteDomainSession("10", con);
		assertEquals("2001", query("select emp_no from tab_session"));
	}
}
