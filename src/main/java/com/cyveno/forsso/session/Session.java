/*
 * Holds one employee's login record and checks it against the database row kept for each employee
 * and against the servlet HTTP session's attributes. createUserSession deletes any earlier row for
 * the employee before SessionDAO inserts the new one, so the stored session number points to the
 * latest login. Each checkUserSession overload compares that stored number with the caller's. It
 * then measures idle minutes between the stored access time and the database clock, and on success
 * refreshes the access time. The static getLogin methods read single HTTP session attributes and
 * throw when they are absent, and logout removes the row before invalidating the HTTP session.
 */
package com.cyveno.forsso.session;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.SystemConfig;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Instances are plain value holders. createUserSession and deleteUserSession(Connection) are the
 * only instance methods that read their own fields; the check, lookup and timing methods work only
 * on their arguments.
 */
public class Session
{
  private String sessionNo;
  private String empNo;
  private String ip;
  private String empName;
  private String loginType;
  /**
   * Login and last-access times are text in yyyyMMddHHmm form when loaded by
   * SessionDAO.getSession, which is the form the checkUserSession methods parse.
   */
  private String loginTime;
  private String updateTime;
  /**
   * Database clock at the moment the row was read, so idle time is measured on one clock rather
   * than against the application server's time.
   */
  private String nowTime;
  private String domainName;
  private String domainCname;
  private String loginDomainName;
  private String domainNo;
  private String empAcct;

  public Session()
  {
  }

  /**
   * Sets only the employee number; createUserSession still needs the session number and IP set
   * before it is called.
   */
  public Session(String empNo)
  {
    this.empNo = empNo;
  }

  public String getDomainCname()
  {
    return this.domainCname;
  }

  public void setDomainCname(String domainCname) {
    this.domainCname = domainCname;
  }

  public String getDomainName() {
    return this.domainName;
  }

  public void setDomainName(String domainName) {
    this.domainName = domainName;
  }

  public String getDomainNo() {
    return this.domainNo;
  }

  public void setDomainNo(String domainNo) {
    this.domainNo = domainNo;
  }

  public String getEmpNo() {
    return this.empNo;
  }

  public void setEmpNo(String empNo) {
    this.empNo = empNo;
  }

  public String getEmpAcct() {
    return this.empAcct;
  }

  public void setEmpAcct(String empAcct) {
    this.empAcct = empAcct;
  }

  public String getIp() {
    return this.ip;
  }

  public void setIp(String ip) {
    this.ip = ip;
  }

  public String getLoginTime() {
    return this.loginTime;
  }

  public void setLoginTime(String loginTime) {
    this.loginTime = loginTime;
  }

  public String getLoginType() {
    return this.loginType;
  }

  public void setLoginType(String loginType) {
    this.loginType = loginType;
  }

  public String getSessionNo() {
    return this.sessionNo;
  }

  public void setSessionNo(String sessionNo) {
    this.sessionNo = sessionNo;
  }

  public String getUpdateTime() {
    return this.updateTime;
  }

  public void setUpdateTime(String updateTime) {
    this.updateTime = updateTime;
  }

  public String getNowTime() {
    return this.nowTime;
  }

  public void setNowTime(String nowTime) {
    this.nowTime = nowTime;
  }

  public String getLoginDomainName() {
    return this.loginDomainName;
  }

  public void setLoginDomainName(String loginDomainName) {
    this.loginDomainName = loginDomainName;
  }

  public String getEmpName() {
    return this.empName;
  }

  public void setEmpName(String empName) {
    this.empName = empName;
  }

  /**
   * Delete runs before insert, so the employee's earlier rows are gone when the new one is
   * written; a later check from the earlier login then sees a different session number and fails
   * with the logged-in-elsewhere message. Exceptions of the FLException family pass through
   * unchanged and anything else is wrapped in SysException.
   */
  public void createUserSession(Connection connection)
    throws FLException
  {
    try
    {
      deleteUserSession(connection);

      SessionDAO.createUserSession(this, connection);
    }
    catch (FLException e) {
      throw e;
    } catch (Exception e) {
      throw new SysException("创建用户Session出错", e);
    }
  }

  /**
   * Removes every row for this instance's employee number, whatever session number those rows
   * carry.
   */
  public void deleteUserSession(Connection connection) throws FLException {
    try {
      SessionDAO.deleteUserSession(getEmpNo(), connection);
    }
    catch (FLException e) {
      throw e;
    } catch (Exception e) {
      throw new SysException("删除用户Session出错", e);
    }
  }

  /**
   * Removes only the row with the given session number, so a newer login of the same employee
   * survives when the number is stale.
   */
  public static void deleteUserSession(String sessionNo, Connection connection)
    throws FLException
  {
    try
    {
      SessionDAO.deleteSession(sessionNo, connection);
    }
    catch (FLException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new SysException("删除用户Session出错", e);
    }
  }

  /**
   * The session number must be read before invalidate, because an invalidated HTTP session's
   * attributes can no longer be read. If the delete throws, the HTTP session is left valid. With
   * no HTTP session the call throws instead of doing nothing.
   */
  public static void deleteUserSession(HttpServletRequest request, Connection connection)
    throws FLException
  {
    try
    {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录信息丢失,无法获取会话信息");
      }

      deleteUserSession((String)httpSession.getAttribute("session_id"), connection);

      httpSession.invalidate();
    }
    catch (FLException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new SysException("删除用户Session出错", e);
    }
  }

  /**
   * Resolves the employee from the emp_no attribute, loads that employee's row and requires its
   * trimmed session number to equal the session_id attribute; a null attribute never matches. Any
   * failure outside the FLException family becomes a generic AppException without the cause. This
   * covers a timestamp that fails to parse and a row with no session number.
   */
  public void checkUserSession(HttpServletRequest request, Connection connection) throws FLException {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录信息丢失,无法获取会话信息");
      }

      String empNo = (String)httpSession.getAttribute("emp_no");
      if ((empNo == null) || (empNo.trim().length() <= 0)) {
        throw new AppException("登录信息丢失,无法获取登录用户");
      }

      String sessionNo = (String)httpSession.getAttribute("session_id");

      Session storedSession = getSession(empNo, connection);

      if (storedSession == null) {
        throw new AppException("登录用户信息丢失,无法获取登录用户信息");
      }

      if (!storedSession.getSessionNo().trim().equals(sessionNo)) {
        throw new AppException("用户已在别处登录");
      }

      // Example: last access at 10:00, database time 10:31 and a limit of 30 minutes give 31 > 30,
      // so the login has timed out; at 10:30 the difference equals the limit and passes.
      long sessionTime = getSessionTime(empNo, connection);
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
      Date updateDate = format.parse(storedSession.getUpdateTime());
      Date nowDate = format.parse(storedSession.getNowTime());

      // minutes since the last access compared with the allowed session time
      if (nowDate.getTime() / 60000L - updateDate.getTime() / 60000L > sessionTime)
        throw new AppException("登录超时，请重新登录");
      // Reached only when the check passes, so each successful request restarts the idle window.
      updateAccessTime(empNo, connection);
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  /**
   * Same check as the overload above, but on a row the caller supplies instead of one loaded by
   * emp_no. Its update and now times must already be filled, as SessionDAO.getSession does. The
   * employee number comes from that row, not from the HTTP session.
   */
  public void checkUserSession(HttpServletRequest request, Session session, Connection connection)
    throws FLException
  {
    try
    {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录信息丢失,无法获取会话信息");
      }

      String sessionNo = (String)httpSession.getAttribute("session_id");

      if (session == null) {
        throw new AppException("登录用户信息丢失,无法获取登录用户信息");
      }

      if (!session.getSessionNo().trim().equals(sessionNo)) {
        throw new AppException("用户已在别处登录");
      }

      long sessionTime = getSessionTime(session.getEmpNo(), connection);
      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
      Date updateDate = format.parse(session.getUpdateTime());
      Date nowDate = format.parse(session.getNowTime());

      if (nowDate.getTime() / 60000L - updateDate.getTime() / 60000L > sessionTime)
        throw new AppException("登录超时，请重新登录");
      updateAccessTime(session.getEmpNo(), connection);
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  /**
   * Works without an HTTP session: the caller supplies both numbers. Unlike the other overloads,
   * any failure to read the session time is ignored and the limit stays at 30 minutes.
   */
  public void checkUserSession(String empNo, String sessionNo, Connection connection)
    throws FLException
  {
    try
    {
      Session storedSession = getSession(empNo, connection);

      if (storedSession == null) {
        throw new AppException("登录用户信息丢失,无法获取用户信息");
      }

      if (!storedSession.getSessionNo().trim().equals(sessionNo)) {
        throw new AppException("用户已在别处登录");
      }

      long sessionTime = 30L;
      try {
        sessionTime = getSessionTime(empNo, connection);
      }
      catch (Exception e)
      {
      }

      SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
      Date updateDate = format.parse(storedSession.getUpdateTime());
      Date nowDate = format.parse(storedSession.getNowTime());

      if (nowDate.getTime() / 60000L - updateDate.getTime() / 60000L > sessionTime)
        throw new AppException("登录超时，请重新登录");
      updateAccessTime(empNo, connection);
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  /**
   * Returns null when the employee has no row; the check methods turn that into a lost-login
   * AppException.
   */
  public Session getSession(String empNo, Connection connection)
    throws FLException
  {
    try
    {
      return SessionDAO.getSession(empNo, connection);
    }
    catch (FLException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new SysException("获取session出错", e);
    }
  }

  public void updateAccessTime(String empNo, Connection connection)
    throws FLException
  {
    try
    {
      SessionDAO.updateAccessTime(empNo, connection);
    }
    catch (FLException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new SysException("更新用户访问时间出错", e);
    }
  }

  /**
   * Resolves the idle limit in minutes in three steps: the employee's own session_time, then the
   * session_time key in sso.properties, then 30. Any error from the DAO, including a missing
   * account row, is printed and treated as 0, so it falls through to the defaults. Example: a
   * stored 0 and a property of 45 give 45; with no property the result is 30. A property that is
   * not a number makes parseLong throw, which surfaces as SysException.
   */
  public long getSessionTime(String empNo, Connection connection)
    throws FLException
  {
    try
    {
      long sessionTime = 0L;
      try
      {
        sessionTime = SessionDAO.getSessionTime(empNo, connection);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      // no per-user value: use sso.properties, otherwise 30 minutes
      if (sessionTime == 0L)
      {
        SystemConfig config = SystemConfig.getInstance("/sso.properties");
        String property = config.getProperty("session_time");
        sessionTime = (property != null) && (property.length() > 0) ? Long.parseLong(property) : 30L;
      }
      return sessionTime;
    }
    catch (Exception e)
    {
      throw new SysException("获取用户session时间出错", e);
    }
  }

  /**
   * Unlike checkUserSession, a value made only of spaces is accepted here; only null and the empty
   * string are rejected.
   */
  public static String getLoginEmpNo(HttpServletRequest request)
    throws FLException
  {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }

      String empNo = (String)httpSession.getAttribute("emp_no");

      if ((empNo == null) || (empNo.equals(""))) {
        throw new AppException("登录用户信息丢失");
      }
      return empNo;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  public static String getLoginEmpName(HttpServletRequest request)
    throws FLException
  {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }

      String empName = (String)httpSession.getAttribute("emp_name");

      if ((empName == null) || (empName.equals(""))) {
        throw new AppException("登录用户信息丢失");
      }
      return empName;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  /**
   * Never throws for a missing login: it returns null when there is no HTTP session or no emp_no
   * attribute, and otherwise the attribute's value, even an empty string.
   */
  public static String getWebSiteLoginEmpNo(HttpServletRequest request)
    throws FLException
  {
    String empNo = null;
    try {
      HttpSession httpSession = request.getSession(false);

      if (httpSession == null) {
        return empNo;
      }

      empNo = (String)httpSession.getAttribute("emp_no");

      if ((empNo == null) || (empNo.equals(""))) {
        return empNo;
      }
      return empNo;
    } catch (Exception e) {
      e.printStackTrace();
      throw new AppException("登录用户信息丢失");
    }
  }

  public static String getLoginEmpAcct(HttpServletRequest request)
    throws FLException
  {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }

      String empAcct = (String)httpSession.getAttribute("emp_acct");

      if ((empAcct == null) || (empAcct.equals(""))) {
        throw new AppException("登录用户信息丢失");
      }
      return empAcct;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  public static String getLoginDomainName(HttpServletRequest request)
    throws FLException
  {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }

      String domainName = (String)httpSession.getAttribute("domain_name");

      if ((domainName == null) || (domainName.equals(""))) {
        throw new AppException("登录用户信息丢失");
      }
      return domainName;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  public static String getLoginDomainCName(HttpServletRequest request)
    throws FLException
  {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }

      String domainCname = (String)httpSession.getAttribute("domain_cname");
      if ((domainCname == null) || (domainCname.equals(""))) {
        throw new AppException("登录用户信息丢失");
      }
      return domainCname;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  /**
   * Reads login_domain_name, a separate attribute from the domain_name read by getLoginDomainName.
   */
  public static String getLoginLoginDomainName(HttpServletRequest request)
    throws FLException
  {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }

      String loginDomainName = (String)httpSession.getAttribute("login_domain_name");

      if ((loginDomainName == null) || (loginDomainName.equals(""))) {
        throw new AppException("登录用户信息丢失");
      }
      return loginDomainName;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  public static String getLoginDomainNo(HttpServletRequest request)
    throws FLException
  {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }

      String domainNo = (String)httpSession.getAttribute("domain_no");

      if ((domainNo == null) || (domainNo.equals(""))) {
        throw new AppException("登录用户信息丢失");
      }
      return domainNo;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  public static String getLoginType(HttpServletRequest request)
    throws FLException
  {
    try {
      HttpSession httpSession = request.getSession(false);
      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }

      String loginType = (String)httpSession.getAttribute("login_type");

      if ((loginType == null) || (loginType.equals(""))) {
        throw new AppException("登录用户信息丢失");
      }
      return loginType;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("登录用户信息丢失");
    }
  }

  /**
   * Builds a Session from HTTP session attributes only, without touching the database. The
   * employee name, login type and all three times stay null, and the copied attribute values may
   * be null too, since none is checked.
   */
  public static Session getSession(HttpServletRequest request)
    throws FLException
  {
    try
    {
      Session session = new Session();
      HttpSession httpSession = request.getSession(false);

      if (httpSession == null) {
        throw new AppException("登录用户信息丢失");
      }
      session.setSessionNo((String)httpSession.getAttribute("session_id"));
      session.setDomainName((String)httpSession.getAttribute("domain_name"));
      session.setLoginDomainName((String)httpSession.getAttribute("login_domain_name"));
      session.setEmpNo((String)httpSession.getAttribute("emp_no"));
      session.setEmpAcct((String)httpSession.getAttribute("emp_acct"));
      session.setDomainNo((String)httpSession.getAttribute("domain_no"));
      return session;
    }
    catch (FLException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("获取登录用户信息出错");
    }
  }
}
