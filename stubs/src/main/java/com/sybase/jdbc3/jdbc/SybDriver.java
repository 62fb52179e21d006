/*
 * Stand-in for the Sybase JDBC driver (jConnect, not served by any registry). It takes
 * jdbc:sybase:Tds:HOST:PORT/DB and hands on to PostgreSQL at HOST:PORT, database DB in lower case,
 * search_path DB: each Sybase database is a schema there (see stubs/mcdb.sql). It rewrites only
 * the Sybase forms this project's SQL uses.
 */
package com.sybase.jdbc3.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SybDriver implements Driver
{
    private static final String PREFIX = "jdbc:sybase:Tds:";

    /** Sybase form, PostgreSQL form; applied in this order */
    private static final String[][] REWRITES = {
        {"(?i)if object_id\\('tempdb\\.\\.#(\\w+)'\\) is not null\\s+drop table #\\w+", "drop table if exists $1"},
        {"(?i)create table #(\\w+)", "create temp table $1"},
        {"(?i)delete #(\\w+)", "delete from $1"},
        {"#(\\w+)", "$1"},
        {"(?i)set textsize \\d+", ""},
        {"(?i)@@IDENTITY", "lastval()"},
        {"(?is)declare @(\\w+) int\\s+set @\\1 = (-?\\d+)\\s+exec @\\1=(\\w+)\\.\\.(\\w+) @\\1\\s+select @\\1 as (\\w+)",
            "select $3.$4($2) as $5"},
        {"(?i)\\.dbo\\.", "."},
        {"(\\w)\\.\\.(\\w)", "$1.$2"}};

    private static final Pattern LOCK = Pattern.compile("(?i)\\s*(lock table \\w+ in (?:exclusive|share) mode)\\s*(?:wait (\\d+))?\\s*");

    private static final Pattern BARE_PROCEDURE = Pattern.compile("\\s*(\\w+)\\s*");

    private static final Pattern RETURN_CALL = Pattern.compile("(?i)\\s*\\{\\s*\\?\\s*=\\s*call.*");

    static
    {
        try
        {
            DriverManager.registerDriver(new SybDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    static String rewrite(String sql)
    {
        String result = sql;
        for (String[] rule : REWRITES)
        {
            result = result.replaceAll(rule[0], rule[1]);
        }
        return result;
    }

    public boolean acceptsURL(String url)
    {
        return null != url && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
        {
            return null;
        }
        String address = url.substring(PREFIX.length());
        int slash = address.indexOf('/');
        if (slash < 0)
        {
            throw new SQLException("no database in " + url);
        }
        String db = address.substring(slash + 1).toLowerCase(Locale.ROOT);
        Connection conn = DriverManager.getConnection(
            "jdbc:postgresql://" + address.substring(0, slash) + "/" + db + "?currentSchema=" + db, info);
        return proxy(Connection.class, (p, m, args) -> {
            if (m.getName().equals("createStatement"))
            {
                Statement stmt = (Statement)call(conn, m, args);
                return proxy(Statement.class, (sp, sm, sargs) -> statement(conn, stmt, sm, sargs));
            }
            if (m.getName().equals("prepareCall"))
            {
                String sql = (String)args[0];
                Matcher bare = BARE_PROCEDURE.matcher(sql);
                args[0] = bare.matches() ? "{call " + bare.group(1) + "()}" : rewrite(sql);
                CallableStatement cstmt = (CallableStatement)call(conn, m, args);
                if (!RETURN_CALL.matcher(sql).matches())
                {
                    return cstmt;
                }
                // a procedure that returns above 0 selects a row in Sybase: execute() answers true
                return proxy(CallableStatement.class, (cp, cm, cargs) -> {
                    Object result = call(cstmt, cm, cargs);
                    return cm.getName().equals("execute") && null == cargs ? cstmt.getInt(1) > 0 : result;
                });
            }
            if (m.getName().equals("prepareStatement"))
            {
                args[0] = rewrite((String)args[0]);
            }
            return call(conn, m, args);
        });
    }

    private static Object statement(Connection conn, Statement stmt, java.lang.reflect.Method m, Object[] args)
        throws Throwable
    {
        if (null != args && args.length > 0 && args[0] instanceof String && m.getName().startsWith("execute"))
        {
            String sql = ((String)args[0]).trim();
            // Unlike jConnect, which sends begin tran to the server, this statement is not run at
            // all: autocommit is turned off, and the call returns false from execute or 0 from
            // executeUpdate.
            if (sql.equalsIgnoreCase("begin tran"))
            {
                conn.setAutoCommit(false);
                return m.getReturnType() == boolean.class ? Boolean.FALSE : Integer.valueOf(0);
            }
            Matcher lock = LOCK.matcher(sql);
            if (lock.matches())
            {
                if (null != lock.group(2))
                {
                    stmt.execute("set local lock_timeout = '" + Integer.parseInt(lock.group(2)) + "s'");
                }
                args[0] = lock.group(1);
                // as on the Sybase server, a lock not got fails this statement only
                Savepoint before = conn.setSavepoint();
                try
                {
                    return call(stmt, m, args);
                }
                catch (SQLException e)
                {
                    conn.rollback(before);
                    throw e;
                }
            }
            else
            {
                args[0] = rewrite(sql);
            }
        }
        else if (null != args && args.length > 0 && args[0] instanceof String && m.getName().equals("addBatch"))
        {
            args[0] = rewrite((String)args[0]);
        }
        return call(stmt, m, args);
    }

    private static Object call(Object target, java.lang.reflect.Method m, Object[] args) throws Throwable
    {
        try
        {
            return m.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler)
    {
        return (T)Proxy.newProxyInstance(SybDriver.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion()
    {
        return 1;
    }

    public int getMinorVersion()
    {
        return 0;
    }

    public boolean jdbcCompliant()
    {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw new SQLFeatureNotSupportedException();
    }
}
