package com.cyveno.forsso.session;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Test;

public class CheckUserAuthTest extends DbTest {
	private String check(String uri) throws Exception {
		return String.valueOf(CheckUserAuth.check(loggedIn(uri, "1001", "10"), "SYS", con));
	}

	@Test
	public void listedUriNeedsTheDomainsProductAndTheEmployeesMenu() throws Exception {
		sql("insert into tab_employee_account(emp_no, domain_no) values('1001', 10)");
		assertEquals("true", check("/other.jsp"));
		assertEquals("false", check("/main.jsp"));
		sql("insert into bsm_emp_menu values(1001, 10, 101)");
		assertEquals("false", check("/main.jsp"));
		sql("insert into bsm_domain_product values(10, 1)");
		assertEquals("true", check("/MAIN.jsp"));
		sql("delete from bsm_emp_menu");
		assertEquals("false", check("/main.jsp"));
		sql("update tab_employee_account set emp_type = '-1'");
		assertEquals("true", check("/main.jsp"));
		sql("update tab_employee_account set emp_type = '0'", "alter table bsm_emp_menu rename to bsm_emp_menu_off");
		try {
			assertEquals("false", check("/main.jsp"));
		} finally {
			sql("alter table bsm_emp_menu_off rename to bsm_emp_menu");
		}
	}

	@Test(expected = ExceptionInInitializerError.class)
	public void missingAuthUrlMenuStopsTheClass() throws Exception {
		URL classes = CheckUserAuth.class.getProtectionDomain().getCodeSource().getLocation();
		Class.forName(CheckUserAuth.class.getName(), true, new URLClassLoader(new URL[] {classes}, getClass().getClassLoader()) {
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				return name.equals(CheckUserAuth.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
			}

			public URL getResource(String name) {
				return name.equals("authUrlMenu.xml") ? null : super.getResource(name);
			}
		});
	}

	@Test
	public void menusOwnModuleNoOverridesTheModules() throws Exception {
		sql("insert into tab_employee_account(emp_no, domain_no) values('1001', 10)",
				"insert into bsm_domain_product values(10, 1)", "insert into bsm_emp_menu values(1001, 10, 102)");
		assertEquals("false", check("/report.jsp"));
		sql("insert into bsm_domain_product values(10, 2)");
		assertEquals("true", check("/report.jsp"));
	}
}
