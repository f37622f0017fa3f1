/*
 * Runs the JDBC statements behind Session, using Oracle SYSDATE and to_char. tab_session holds
 * login rows, tab_employee_account supplies each employee's idle limit and domain, and
 * foronline_session_artifact holds artifact rows keyed by employee and domain name. Every method
 * prepares one statement, binds its parameters, executes it and releases the statement in finally
 * through DBUtil. None of them commits or closes the connection, so transactions stay with the
 * caller, and failures are rethrown as AppException or SysException with a fixed message.
 */
package com.cyveno.forsso.session;

import com.cyveno.pub.base.AppException;
import com.cyveno.pub.base.FLException;
import com.cyveno.pub.base.SysException;
import com.cyveno.pub.util.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class SessionDAO
{
  /**
   * Login and update times both come from the database clock, so the first check after login
   * starts from zero idle minutes; the caller must set the session number and IP beforehand.
   */
  public static void createUserSession(Session session, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    try
    {
      statement = connection.prepareStatement("insert into tab_session( session_no, emp_no, ip,  login_time, update_time ) values( ?, ?, ?,  SYSDATE, SYsDATE )");

      statement.setString(1, session.getSessionNo());
      statement.setString(2, session.getEmpNo());
      statement.setString(3, session.getIp());
      statement.executeUpdate();
    }
    catch (Exception e)
    {
      throw new AppException("创建用户session出错");
    } finally {
      DBUtil.freeStatement(statement);
    }
  }

  /**
   * Deletes all of the employee's rows, which createUserSession relies on before inserting.
   */
  public static void deleteUserSession(String empNo, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    try
    {
      String sql = "delete from tab_session where emp_no=?";

      System.out.println(sql);
      statement = connection.prepareStatement(sql);
      statement.setString(1, empNo);
      statement.executeUpdate();
    } catch (Exception e) {
      throw new AppException("删除用户session出错");
    } finally {
      DBUtil.freeStatement(statement);
    }
  }

  public static void deleteSession(String sessionNo, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;

    try
    {
      String sql = "delete from tab_session where session_no= ?";
      statement = connection.prepareStatement(sql);
      statement.setString(1, sessionNo);

      System.out.println(sql);
      statement.executeUpdate();
    } catch (Exception e) {
      throw new AppException("删除用户session出错");
    } finally {
      DBUtil.freeStatement(statement);
    }
  }

  /**
   * Stamps every row of the employee with the database time, the value getSession later returns as
   * the update time.
   */
  public static void updateAccessTime(String empNo, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    try
    {
      String sql = "update tab_session set update_time = SYSDATE where emp_no = ?";

      statement = connection.prepareStatement(sql);
      statement.setString(1, empNo);
      statement.executeUpdate();
    } catch (Exception e) {
      throw new AppException("更新用户访问时间出错");
    } finally {
      DBUtil.freeStatement(statement);
    }
  }

  /**
   * getLong reads a NULL session_time as 0, which Session.getSessionTime turns into the configured
   * default; a missing account row throws instead. The AppException catch keeps that message from
   * being replaced by the generic one below.
   */
  public static long getSessionTime(String empNo, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    try
    {
      String sql = "select session_time from tab_employee_account where  emp_no = ?";

      statement = connection.prepareStatement(sql);
      statement.setString(1, empNo);
      resultSet = statement.executeQuery();

      if (resultSet.next()) {
        return resultSet.getLong(1);
      }
      throw new AppException("用户身份不合法");
    }
    catch (AppException e)
    {
      throw e;
    } catch (Exception e) {
      throw new AppException("获取用户设置的session_time出错");
    } finally {
      DBUtil.freeResource(statement, resultSet);
    }
  }

  /**
   * Formats both stored times and SYSDATE to the minute, matching the yyyyMMddHHmm pattern Session
   * parses. Seconds are dropped, so an idle difference can be off by up to one minute. Returns
   * null when there is no row, reads only the first row otherwise, and sets the login type to the
   * empty string.
   */
  public static Session getSession(String empNo, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    try {
      Session session = null;

      String sql = "select session_no, emp_no, ip, to_char(login_time,'YYYYMMDDHH24MI'), to_char(update_time,'YYYYMMDDHH24MI'), to_char(SYSDATE,'YYYYMMDDHH24MI') from tab_session where emp_no = ?";

      statement = connection.prepareStatement(sql);
      statement.setString(1, empNo);
      resultSet = statement.executeQuery();

      if (resultSet.next()) {
        session = new Session();

        session.setSessionNo(resultSet.getString(1));
        session.setEmpNo(resultSet.getString(2));
        session.setIp(resultSet.getString(3));
        session.setLoginType("");
        session.setLoginTime(resultSet.getString(4));
        session.setUpdateTime(resultSet.getString(5));
        session.setNowTime(resultSet.getString(6));
      }
      return session;
    } catch (Exception e) {
      throw new AppException("获取session出错");
    } finally {
      DBUtil.freeResource(statement, resultSet);
    }
  }

  /**
   * Stores the artifact with its session, domain and redirect target, and records the database
   * time as begintime.
   */
  public static void generateArtifact(String artifact, String sessionNo, String domainName, String empNo, String redirectUrl, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    try
    {
      String sql = "insert into foronline_session_artifact(artifact, session_no, domain_name, emp_no, redirect_url, begintime)values(?, ?, ?, ?, ?, SYSDATE)";

      statement = connection.prepareStatement(sql);
      statement.setString(1, artifact);
      statement.setString(2, sessionNo);
      statement.setString(3, domainName);
      statement.setString(4, empNo);
      statement.setString(5, redirectUrl);
      statement.executeUpdate();
    } catch (Exception e) {
      throw new SysException("生成子应用session出错");
    } finally {
      DBUtil.freeStatement(statement);
    }
  }

  public static void deleteArtifact(String empNo, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    try
    {
      String sql = "delete from foronline_session_artifact where emp_no = ?";

      statement = connection.prepareStatement(sql);
      statement.setString(1, empNo);
      statement.executeUpdate();
    } catch (Exception e) {
      throw new SysException("删除子应用session出错");
    } finally {
      DBUtil.freeStatement(statement);
    }
  }

  /**
   * Matches artifacts by domain name, either the domain's real name or any of its virtual names,
   * so domainNo is bound twice, once for each subquery.
   */
  public static void deleteDomainArtifact(String domainNo, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    try
    {
      String sql = "delete from foronline_session_artifact where domain_name = (select domain_name from bsm_domain where domain_no = ?) " + "or domain_name in (select virtual_domain from bsm_virtual_domain where " + "domain_no = ?)";

      statement = connection.prepareStatement(sql);
      statement.setString(1, domainNo);
      statement.setString(2, domainNo);
      statement.executeUpdate();
    } catch (Exception e) {
      throw new SysException("删除域子应用session出错");
    } finally {
      DBUtil.freeStatement(statement);
    }
  }

  /**
   * Removes the login rows of every employee whose account belongs to the domain, so their next
   * check through getSession finds no row and fails.
   */
  public static void deleteDomainSession(String domainNo, Connection connection)
    throws FLException
  {
    PreparedStatement statement = null;
    try
    {
      String sql = "delete from tab_session where emp_no in (select emp_no from tab_employee_account where domain_no = ?)";

      statement = connection.prepareStatement(sql);
      statement.setString(1, domainNo);
      statement.executeUpdate();
    } catch (Exception e) {
      throw new SysException("删除域子应用session出错");
    } finally {
      DBUtil.freeStatement(statement);
    }
  }
}
