package com.cyveno.forsso.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import stubs.CasServer;

public class CASFilterTest extends DbTest {
	private static HttpServer cas;

	@BeforeClass
	public static void startCas() throws Exception {
		cas = CasServer.start();
	}

	@AfterClass
	public static void stopCas() {
		cas.stop(0);
	}

	private MockHttpServletResponse filter(MockHttpServletRequest request, MockFilterChain chain) throws Exception {
		CASFilter filter = new CASFilter();
		filter.init(new MockFilterConfig());
		MockHttpServletResponse response = new MockHttpServletResponse();
		filter.doFilter(request, response, chain);
		return response;
	}

	/** Signs in at the CAS stand-in and returns the GET for main.jsp that carries the ticket. */
	private MockHttpServletRequest ticketRequest(String empNo) throws Exception {
		String service = URLEncoder.encode("http://localhost/main.jsp", "UTF-8");
		HttpURLConnection login = (HttpURLConnection) new URL(CASAuth.CASLOGOUT.replace("/logout", "/login?service=" + service + "&emp=" + empNo)).openConnection();
		login.setInstanceFollowRedirects(false);
		String query = login.getHeaderField("Location").split("\\?")[1];
		MockHttpServletRequest request = new MockHttpServletRequest("GET", "/main.jsp");
		request.setServletPath("/main.jsp");
		request.setQueryString(query);
		request.addParameter("ticket", query.substring("ticket=".length()));
		return request;
	}

	@Test
	public void signInAtCasServesThePage() throws Exception {
		sql("insert into tab_employee_account(emp_no, domain_no) values('1001', 10)",
				"insert into bsm_domain_product values(10, 1)", "insert into bsm_emp_menu values(1001, 10, 101)");
		MockHttpServletRequest anonymous = new MockHttpServletRequest("GET", "/main.jsp");
		MockHttpServletResponse response = filter(anonymous, new MockFilterChain());
		assertEquals(CASAuth.CASLOGOUT.replace("/logout", "/login?service=http%3A%2F%2Flocalhost%2Fmain.jsp"), response.getRedirectedUrl());

		MockHttpServletRequest request = ticketRequest("1001");
		MockFilterChain chain = new MockFilterChain();
		response = filter(request, chain);
		assertNotNull(chain.getRequest());
		assertEquals("no-cache", response.getHeader("Cache-Control"));
		assertEquals("1001 10", request.getSession().getAttribute("emp_no") + " " + request.getSession().getAttribute("domain_no"));
		assertEquals(request.getSession().getId(), query("select session_no from tab_session where emp_no = '1001'"));

		MockHttpServletRequest reused = new MockHttpServletRequest("GET", "/main.jsp");
		reused.setQueryString(request.getQueryString());
		reused.setParameters(request.getParameterMap());
		filter(reused, new MockFilterChain());
		assertEquals("登录票据无效，请重新登录", reused.getAttribute("msg"));
		MockHttpServletRequest unknown = ticketRequest("9999");
		filter(unknown, new MockFilterChain());
		assertEquals("用户身份不合法", unknown.getAttribute("msg"));
	}

	@Test
	public void failedChecksForwardToTheErrorPage() throws Exception {
		sql("insert into tab_employee_account(emp_no, domain_no) values('1001', 10)",
				"insert into tab_employee_account(emp_no, domain_no) values('1002', 10)",
				"insert into bsm_domain_product values(10, 1)");
		MockHttpServletRequest replaced = loggedIn("/main.jsp", "1001", "10");
		loggedIn("/main.jsp", "1001", "10");
		MockHttpServletRequest denied = loggedIn("/main.jsp", "1002", "10");
		MockHttpServletRequest post = new MockHttpServletRequest("POST", "/main.jsp");
		String[] messages = { "用户已在别处登录", "你没有权限使用此功能", "登录信息丢失,无法获取会话信息" };
		MockHttpServletRequest[] requests = { replaced, denied, post };
		for (int i = 0; i < requests.length; i++) {
			MockFilterChain chain = new MockFilterChain();
			MockHttpServletResponse response = filter(requests[i], chain);
			assertNull(chain.getRequest());
			assertEquals("/template/pub/error.jsp", response.getForwardedUrl());
			assertEquals(messages[i], requests[i].getAttribute("msg"));
			assertEquals(CASAuth.CASLOGOUT, requests[i].getAttribute("logout"));
			assertNull(requests[i].getSession(false));
		}
	}
}
