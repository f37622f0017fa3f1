package com.cyveno.forsso.session;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.hrms.user.Employee;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.util.SystemConfig;

import java.net.URLEncoder;
import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jasig.cas.client.validation.Cas20ServiceTicketValidator;
import org.jasig.cas.client.validation.TicketValidationException;

/**
 * <p>Description: CAS登录，CAS服务器地址取自/sso.properties的cas_server_url</p>
 */
public class CASAuth {
	private static final String CASSERVER = SystemConfig.getInstance("/sso.properties").getProperty("cas_server_url");

	public static final String CASLOGOUT = CASSERVER + "/logout";

	/**
	 * 已登录返回true；带ticket的请求到CAS服务器验证后建立登录会话并返回true；否则转到CAS登录页并返回false
	 */
	public static boolean checkLogin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession httpSession = request.getSession(false);
		if (httpSession != null && httpSession.getAttribute("emp_no") != null) {
			return true;
		}
		String query = request.getQueryString();
		String service = (request.getRequestURL() + (query == null ? "" : "?" + query)).replaceFirst("[?&]ticket=[^&]*$", "");
		String ticket = request.getParameter("ticket");
		if (ticket == null) {
			response.sendRedirect(CASSERVER + "/login?service=" + URLEncoder.encode(service, "UTF-8"));
			return false;
		}
		String empNo;
		try {
			empNo = new Cas20ServiceTicketValidator(CASSERVER).validate(ticket, service).getPrincipal().getName();
		} catch (TicketValidationException e) {
			throw new AppException("登录票据无效，请重新登录");
		}
		ConnectionPoolManager poolManager = ConnectionPoolManager.getInstance();
		Connection con = null;
		try {
			con = poolManager.getConnection(CASAuth.class);
			Employee employee = Employee.getEmpInfo(empNo, con);
			httpSession = request.getSession();
			Session session = new Session(empNo);
			session.setSessionNo(httpSession.getId());
			session.setIp(request.getRemoteAddr());
			session.createUserSession(con);
			con.commit();
			httpSession.setAttribute("emp_no", empNo);
			httpSession.setAttribute("session_id", httpSession.getId());
			httpSession.setAttribute("domain_no", employee.getDomainNo());
			return true;
		} finally {
			poolManager.freeConnection(con, CASAuth.class);
		}
	}
}
