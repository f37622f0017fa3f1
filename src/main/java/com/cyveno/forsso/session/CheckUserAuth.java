/*
 * Loads a table of modules, URIs and menus once from /authUrlMenu.xml on the classpath and uses it
 * to decide whether the logged-in user may open the requested path. check lower-cases the servlet
 * path plus path info, finds the module and that URI's menus, and grants access if any one menu
 * passes both the domain product check and, for users whose type is not -1, the per-user menu
 * check.
 */
package com.cyveno.forsso.session;

import com.cyveno.hrms.user.Employee;
import com.cyveno.pub.base.FLException;
import com.cyveno.sysmanage.security.config.SecurityConfigurationFactory;
import com.cyveno.sysmanage.security.services.PermissionCheckManager;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;

public class CheckUserAuth {
	private static ModuleMap map = new ModuleMap();

	private final static Logger log = Logger.getLogger(CheckUserAuth.class);

	static {
		synchronized (map) {
			try {
				Digester digester = new Digester();
				digester.addObjectCreate("modules", ModuleMap.class);
				digester.addObjectCreate("modules/module/menu", Menu.class);
				digester.addSetProperties("modules/module/menu", "uri", "uri");
				digester.addSetProperties("modules/module/menu", "menuNo",
						"menuNo");
				digester.addSetProperties("modules/module/menu", "moduleNo",
						"moduleNo");
				digester.addObjectCreate("modules/module", Module.class);
				digester.addSetProperties("modules/module", "moduleName",
						"moduleName");
				digester.addSetProperties("modules/module", "moduleNo",
						"moduleNo");
				// addSetNext calls put on the object beneath on the Digester stack when an element
				// closes, so each menu goes into its Module and each module into the ModuleMap.
				digester.addSetNext("modules/module/menu", "put");
				digester.addSetNext("modules/module", "put");

				map = (ModuleMap) digester.parse(CheckUserAuth.class
						.getResourceAsStream("/authUrlMenu.xml"));
				log.debug(map);
			} catch (Exception error) {
				// A parse failure aborts class initialisation, so later uses of CheckUserAuth fail
				// with NoClassDefFoundError.
				throw new ExceptionInInitializerError(error);
			}
		}
	}

	/**
	 * 判断用户是否有权访问指定的URI
	 */
	public static boolean check(HttpServletRequest request, String moduleName,
			Connection con) throws FLException {
		boolean checkRight = false;
		try {
			int domainNo = Integer
					.parseInt(Session.getLoginDomainNo(request));
			int userNo = Integer.parseInt(Session.getLoginEmpNo(request));
			int checkProductNo = -1;
			int checkMenuNo = -1;
			//取应用内的访问路径(不含contextPath)
			String uri = request.getServletPath();
			String pathInfo = request.getPathInfo();
			if(pathInfo != null){
				uri = uri + pathInfo;
			}
			uri = uri.toLowerCase();
			log.debug("uri:" + uri);
			if(moduleName!=null){
				moduleName = moduleName.toLowerCase();
			}
			log.debug("moduleName:" + moduleName);
			Module module = map.get(moduleName.toLowerCase());
			if(module==null){//在配置里不存在，证明不用配置
				return true;
			}
			List menus = module.get(uri);
			// A URI that has no menu entries in the module is also left unrestricted.
			if (menus == null) {
				return true;
			}
			log.debug("menus:" + menus);
			PermissionCheckManager checkManager = SecurityConfigurationFactory
					.getFactory().getPermissionCheckManager();
			log.debug("start to check menus");
			String userType = Employee.getEmpInfo(userNo + "", con).getType();
			for (Iterator it = menus.iterator(); it.hasNext();) {
				Menu menu = (Menu) it.next();
				checkMenuNo = menu.getMenuNo();
				// A menu's own moduleNo attribute, when set, replaces the module's number for the
				// domain check; for example, module 5 with a menu moduleNo of "7" checks product
				// 7.
				checkProductNo = module.getModuleNo();
				String moduleNo = menu.getModuleNo();
				if(moduleNo!=null && !moduleNo.equals("")){
					checkProductNo = Integer.parseInt(moduleNo);
				}
				// 注意:域管理员可以不判断,如果他有某功能,他就能访问..
				log.debug("checkuri:" + uri);
				log.debug("checkMenuNo:" + checkMenuNo + ",checkProductNo:"
						+ checkProductNo + ",domainNo:" + domainNo + ",userNo:"
						+ userNo);
				checkRight = checkManager.checkIfDomainHasProductPermission(
						domainNo, checkProductNo, con);
				if (checkRight) {
					// 如果域开通,用户也要有权限可以访问该功能
					if (userType.equals("-1")
							|| (!userType.equals("-1") && checkManager
									.checkIfUserCanVisitMenu(userNo, domainNo,
											checkMenuNo, con))) {
					} else {
						// Type -1 skips the per-user menu check; for any other type, a domain
						// grant alone is not enough.
						checkRight = false;
					}
				}
				log.debug("checkRight:" + checkRight);
				if (checkRight) {
					break;
				}
			}
			log.debug("last auth:" + checkRight);
			log.debug("end to check menus");
		} catch (FLException ex) {
			// Any error, such as a non-numeric login domain or employee number, makes the result
			// false instead of throwing.
			ex.printStackTrace();
			checkRight = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			checkRight = false;
		}
		return checkRight;
	}
}
