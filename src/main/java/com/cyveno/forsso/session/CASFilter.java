/*
 * Servlet filter that turns off caching, then lets a request through only when the caller has a
 * valid session and rights for the configured module. GET requests first go through
 * CASAuth.checkLogin; if it fails, any existing session is dropped and the request ends without
 * reaching the chain. Every method then runs checkOnlineUser, which borrows a pooled connection,
 * validates the session, checks the URI with CheckUserAuth and commits. Any failure invalidates
 * the session and forwards to the error page with the message and the logout address.
 */
package com.cyveno.forsso.session;

import com.cyveno.cp.ConnectionPoolManager;
import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p>Description: CAS结合应用如果使用了某些特殊的filter，使用此FILER即可(判断用户在线状态如果发现已被登出)</p>
 */
public class CASFilter implements Filter {
	/**
	 * Module key passed to CheckUserAuth; it stays "sys" unless init finds a non-empty moduleName
	 * parameter.
	 */
	private String moduleName = "sys";

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		try {
			httpResponse.setHeader("Pragma","No-cache");   
			httpResponse.setHeader("Cache-Control","no-cache");   
			httpResponse.setDateHeader("Expires", 0);   
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			//对登录用户是否有该功能的权限验证
			if("get".equals(httpRequest.getMethod().toLowerCase())){
				if(!CASAuth.checkLogin(httpRequest, httpResponse)){
					// getSession(false) avoids creating a session just to invalidate it; returning
					// without calling the chain ends the request here.
					clearSession(httpRequest.getSession(false));//非法用户
					return;
				}
				checkOnlineUser(httpRequest);
			}else{
				checkOnlineUser(httpRequest);
			}
			
			chain.doFilter(request, response);
		} catch (Exception ex) {
			ex.printStackTrace();
			request.setAttribute("msg", ex.getMessage());
			request.setAttribute("logout", CASAuth.CASLOGOUT);
			request.getRequestDispatcher("/template/pub/error.jsp").forward(
					request, response);
		}
	}
	private void clearSession(HttpSession session){
		try{
			if(session != null){
				session.invalidate();
			}
		}catch(Exception ex){
			
		}
	}
	private void checkOnlineUser(HttpServletRequest request) throws FLException {
		ConnectionPoolManager poolManager = ConnectionPoolManager
				.getInstance();
		Connection con = null;
		try {
			con = poolManager.getConnection(this);
			// 检查会话是否有效
			new Session().checkUserSession(request, con);
			//检查用户是否有权限访问该功能
			if(!CheckUserAuth.check(request, moduleName,con)){
				throw new AppException("你没有权限使用此功能");
			}
			con.commit();
		} catch (FLException e) {
			// An FLException is rethrown unchanged, so its own message reaches the error page; any
			// other error is replaced below by a generic access-check message.
			clearSession(request.getSession());
			if(con!=null){
				try{
					con.rollback();
				}catch (Exception e1) {}
			}
			throw e;
		}catch(Exception ex){
			if(con!=null){
				try{
					con.rollback();
				}catch (Exception e1) {}
			}
			clearSession(request.getSession());
			throw new FLException("判断用户访问权限出错");
		}finally {
			// Runs on success and on both failure paths, after the commit or rollback, so the
			// connection always goes back to the pool.
			poolManager.freeConnection(con, this);
		}

	}

	public void init(FilterConfig config) throws ServletException {
		String configModuleName = config.getInitParameter("moduleName");
		if(configModuleName!=null && !configModuleName.equals("")){
			this.moduleName = configModuleName;
		}
	}
}
