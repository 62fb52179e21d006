/*
 * Runs a batch of registered stored procedures as one locked database transaction, using the
 * registry in tbl_RegNESP to map each procedure name to the database that holds it. Callers queue
 * procedures with addNESP, then exec takes a pooled connection, creates a result table except on
 * Oracle, begins a transaction, locks tbl_NESPLock and runs each procedure not yet run, then
 * copies per-procedure results back from the result table. pauseTransaction commits and keeps the
 * connection, and continueTransaction begins and locks again. destroy reports newly created
 * devices, commits, drops the result table and closes the connection. State moves INIT, BEGIN,
 * LOCKED, with PAUSE between, and finishedNESPCount lets repeated exec calls run only procedures
 * added since the last one.
 */
package com.huawei.commextend.necoordinator;

import com.huawei.commextend.dbpool.DBConfiguration;
import com.huawei.commextend.dbpool.DBPool;
import com.huawei.communicate.core.info.ProcessInfo;

import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance owns one transaction connection plus mutable queues and result lists; it is created
 * only through getInstance.
 */
public final class NESPTransaction
{
	/**
	 * Used as userSPNo when the caller gives no number, so two no-number adds of the same name are
	 * treated as duplicates.
	 */
	private static final int INVALID_SP_NO = -1;

	/**
	 * SERIAL makes the lock step take an exclusive lock (or, on SQL Server, an incrementing
	 * update); any other level takes a shared or repeatable-read lock.
	 */
	public static final int SERIAL = 1;// 串型

	public static final int PARALLEL = 2;// 并型

	/**
	 * In seconds: Sybase uses it as the lock wait, and SQL Server multiplies it by 1000 for
	 * LOCK_TIMEOUT, so 60 becomes 60000 ms.
	 */
	public static final int DEFAULT_TIMEOUT = 60;// 默认超时时间

	/**
	 * This name and P_VERIFYDEVID are the procedures whose results destroy inspects to report new
	 * devices.
	 */
	public static final String P_ALLOCDEVID = "p_AllocDevID";// 分配新的设备标识

	public static final String P_VERIFYDEVID = "p_VerifyDevID";// 查询设备标识是否存在

	public static final String P_HASNEEXISTED = "p_HasNEExisted";//查询网元是否存在

	public static final String P_GETNUMOFNE = "p_GetNumOfNE";// 查询网元总的数目

	public static final String P_GETLICENSENUMOFNE = "p_GetLicenseNumOfNE";// 查询网元个数在软件授权范围之内

	public static final String P_CHECKGNE = "p_CheckGne";// 检查网元是否允许接入

	public static final String P_ISNENAMEOCCUPIED = "p_IsNENameOccupied";// 检查指定网元名称是否已占用

	public static final String P_VERIFYPHYID = "p_VerifyPhyID";// 校验设备与逻辑设备标识是否对应

	public static final String P_GETDEVIDBYPHYID = "p_GetDevIDByPhyID";// 根据逻辑设备标识获取设备标识

	public static final String P_GETPHYIDBYDEVID = "p_GetPhyIDByDevID";// 根据设备标识获取逻辑设备标识
	
	public static final String P_GETGNEDETAIL = "p_GetGneDetail"; // 根据逻辑标识和网管标识获取 网元 唯一标志、设备标识、逻辑设备标识、类信息和创建状态

	public static final String P_ALLOCTL1PHYID = "p_AllocTL1PhyID"; // 分配TL1用户的拔叉ID

	public static final String P_CHECKGNEPROTOCOL = "p_CheckGneProtocol"; // 校验逻辑标识是否已标识了网管协议

	public static final String P_GETNEIDBYADDR = "p_GetNeidByAddr"; // 根据网元IP地址和端口获取网元唯一标志
	
	/**
	 * Outside Oracle the results live in a session temp table that execOneNESP fills; on Oracle
	 * the registered procedures write a fixed table themselves.
	 */
	private static final String STR_SQL_SELECT_RESULT_TABLE = "select spName, userSPNo, result from #SumNESPResult";
	
	private static final String STR_SQL_SELECT_RESULT_TABLE_ORACLE = "select spName, userSPNo, result from MCDB.tmp_SumNESPResult";

	/**
	 * The key on (spName, userSPNo) rejects a second insert of the same pair, which is why
	 * pauseTransaction empties the table before procedures are re-added.
	 */
	private static final String STR_SQL_CREATE_RESULT_TABLE = "create table #SumNESPResult (spName varchar(128) not null, "
			+ "userSPNo int not null, result int, primary key(spName, userSPNo))\n ";

	private static final String STR_SQL_SELECT_NESP_REG_INFO = "select cNeMgrSvrProcType, cNeMgrSvrProcHandle, cDbName, cNeSPName, cDbServerName from tbl_RegNESP";
	
	private static final String STR_SQL_SELECT_NESP_REG_INFO_ORACLE = "select cNeMgrSvrProcType, cNeMgrSvrProcHandle, cDbName, cNeSPName, cDbServerName from MCDB.tbl_RegNESP";

	/**
	 * Drops the table only if it exists, so destroy works even when prepareConnection never
	 * created it.
	 */
	private static final String STR_SQL_DROP_RESULT_TABLE = "if object_id('tempdb..#SumNESPResult') is not null\n"
			+ " drop table #SumNESPResult";

	private static final String STR_SQL_DELETE_RESULT_TABLE = "delete #SumNESPResult ";

	private static Logger log = LoggerFactory.getLogger(NESPTransaction.class);

	/**
	 * Queue in add order; entries below finishedNESPCount have already run in the current
	 * transaction segment.
	 */
	private List<NESP> al_NESPs = new ArrayList<NESP>();// 需要执行的sp

	private List<NESPRegInfo> al_NERegInfos = new ArrayList<NESPRegInfo>();

	/**
	 * One map per row of every result set returned during the last exec, keyed by 1-based column
	 * index; only the non-Oracle path fills it.
	 */
	private List<Map<Integer, Object>> al_LastExecResult = new ArrayList<Map<Integer, Object>>();

	/**
	 * INIT means no transaction, BEGIN means started but not locked, LOCKED means ready to run
	 * procedures, and PAUSE means committed with auto-commit on and the connection kept.
	 */
	private enum TRANSTATE
	{
		INIT, BEGIN, LOCKED, PAUSE
	}

	private Connection conn = null;

	/**
	 * Saved only on SQL Server in prepareConnection and written back in destroy.
	 */
	private int connIsolationType; // connection reset for DB isolation type.

	private int isolationLevel = SERIAL;

	private TRANSTATE state = null;

	private int finishedNESPCount = 0;

	/**
	 * Passed to NECoordinatorService when new devices are reported.
	 */
	private ProcessInfo info = null;
	

	/**
	 * Only the first vararg is used, and none means SERIAL; for example getInstance(info,
	 * PARALLEL) selects shared locking, and any value other than SERIAL behaves the same way.
	 */
	public static NESPTransaction getInstance(ProcessInfo info, int... isolationLevel)
	{
		if (isolationLevel.length == 0)
			return new NESPTransaction(SERIAL, info);
		else
			return new NESPTransaction(isolationLevel[0], info);
	}

	private NESPTransaction(int isolationLevel, ProcessInfo info)
	{
		this.info = info;
		this.isolationLevel = isolationLevel;
		this.state = TRANSTATE.INIT;
		this.finishedNESPCount = 0;
		// The error code is ignored here; prepareConnection loads the registry again before the
		// first exec.
		getNESPRegInfo();
	}

	public void addNESP(String spName)
	{
		addNESP(spName, INVALID_SP_NO);
	}

	public void addNESP(String spName, int spNo)
	{
		NESP tempSp = new NESP(spName, spNo);
		// Duplicates, as judged by NESP.equals, are logged and dropped, so the first entry and its
		// result slot are kept.
		if (al_NESPs.contains(tempSp))
		{
			log.error("AddNESP receive duplicate paras,spName:" + spName + ",spNo:" + spNo);
		}
		else
			al_NESPs.add(tempSp);
	}

	public void addNESP(String spName, List<SPParameter> paras)
	{
		addNESP(spName, INVALID_SP_NO, paras);
	}

	/**
	 * Same duplicate rule as the two-argument form, with the parameter list carried into the
	 * queued entry.
	 */
	public void addNESP(String spName, int spNo, List<SPParameter> paras)
	{
		NESP tempSp = new NESP(spName, spNo, paras);
		for (NESP sp : al_NESPs)
		{
			if (sp.equals(tempSp))
			{
				log.error("AddNESP receive duplicate paras,spName:" + spName + ",spNo:" + spNo);
				return;
			}
		}
		al_NESPs.add(tempSp);
	}

	/**
	 * Commits so far and turns auto-commit on, which ends the transaction and with it the lock on
	 * tbl_NESPLock, while keeping the connection for continueTransaction or exec.
	 */
	public void pauseTransaction()
	{
		Statement stmt = null;
		try
		{
			// With no connection or no started transaction, the state is left unchanged and only
			// the queue reset below happens.
			if (null != conn && TRANSTATE.INIT != state)
			{
				if (DBConfiguration.ORACLE_DB != DBConfiguration.getInstance().getDbType())
				{
					stmt = conn.createStatement();
					// Emptying the table instead of dropping it keeps it for later exec calls
					// while freeing its primary key for re-added procedures.
					stmt.execute(STR_SQL_DELETE_RESULT_TABLE);
				}
				conn.commit();
				conn.setAutoCommit(true);
				state = TRANSTATE.PAUSE;
			}
		}
		catch (Exception e)
		{
			log.error("Pause Transaction Fail!", e);
		}
		finally
		{
			closeRes(null, stmt, null);
		}
		// Runs even when the commit failed or nothing was open, so results of the paused batch can
		// no longer be read through resultOf.
		finishedNESPCount = 0;
		al_NESPs.clear();
	}

	public int continueTransaction()
	{
		return continueTransaction(DEFAULT_TIMEOUT);
	}

	/**
	 * From PAUSE it begins and locks again, from BEGIN it only locks, and LOCKED returns 0 at
	 * once; INIT falls through to a database error because no transaction exists.
	 */
	public int continueTransaction(int timeout)
	{
		int errCode = 0;
		try
		{
			if (TRANSTATE.PAUSE == state)
			{
				setBeginTran();
				state = TRANSTATE.BEGIN;
			}
		}
		catch (Exception e)
		{
			log.error("Set Connection AutoCommit Fail.", e);
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
		if (TRANSTATE.BEGIN == state)
		{
			errCode = getLock(timeout);
			if (0 != errCode)
				return errCode;
			state = TRANSTATE.LOCKED;
		}
		if (TRANSTATE.LOCKED != state)
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		return 0;
	}

	/**
	 * Device reporting runs first, inside the open transaction, because it calls p_HasNEExisted on
	 * this connection and reads the queued results before they are cleared.
	 */
	public void destroy()
	{
		Statement stmt = null;
		if (null != conn)
		{
			// After a pause the queue is empty and the state is PAUSE, so no devices are reported.
			if (TRANSTATE.LOCKED == state)
			{
				if (!al_NESPs.isEmpty())
				{
					if (DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
					{
						oracleCreateDevMsg();
					}
					else
						sendCreateDevMsg();
				}
			}

			try
			{
				// After a pause the transaction is already committed and auto-commit is on.
				if (TRANSTATE.INIT != state)
				{
					if (TRANSTATE.PAUSE != state)
					{
						// Commits the work done under the lock, ending it; auto-commit is turned
						// back on for the pooled connection.
						conn.commit();
						conn.setAutoCommit(true);
					}
					state = TRANSTATE.INIT;
				}

				// reset isolation type to original.
				if (DBConfiguration.SQLSERVER_DB == DBConfiguration.getInstance().getDbType())
					conn.setTransactionIsolation(connIsolationType);

				if (DBConfiguration.ORACLE_DB != DBConfiguration.getInstance().getDbType())
				{
					stmt = conn.createStatement();
					stmt.execute(STR_SQL_DROP_RESULT_TABLE);
				}
			}
			catch (Exception e)
			{
				log.error("destroy fail.", e);
			}
			finally
			{
				// The field is not nulled; exec checks isClosed before reuse and prepares a new
				// connection.
				closeRes(conn, stmt, null);
			}
		}
		al_NESPs.clear();
		finishedNESPCount = 0;
	}

	/**
	 * Returns the live list, which the next exec clears.
	 */
	public List<Map<Integer, Object>> getLastExecResult()
	{
		return al_LastExecResult;
	}

	public int resultOf(String spName)
	{
		return resultOf(spName, INVALID_SP_NO);
	}

	/**
	 * Returns the result that getResultFromDB copied into the matching queued entry, and 0 when no
	 * queued entry matches, so 0 is also what comes back after a pause or destroy.
	 */
	public int resultOf(String spName, int spNo)
	{
		NESP tempSp = new NESP(spName, spNo);
		for (NESP sp : al_NESPs)
		{
			if (sp.equals(tempSp))
				return sp.result;
		}
		return 0;
	}

	/**
	 * 根据逻辑设备标识获取设备标识
	 */
	public int getDevIDByPhyId(int phyId)
	{
		// Uses its own pooled connection, outside the transaction, and returns the first positive
		// value from any registered p_GetDevIDByPhyID; otherwise it returns 0.
		final String LINE_SEP = System.getProperty("line.separator");
		final String DEVID_BY_PHYID_SQL = "declare @devType int"
											+LINE_SEP+"set @devType = %s"
											+LINE_SEP+"exec @devType=%s..p_GetDevIDByPhyID @devType"
											+LINE_SEP+"select @devType as result";
		for (NESPRegInfo nespRegInfo : al_NERegInfos)
		{//SP数量较少根据库名遍历出p_GetDevIDByPhyID，若过多应该做缓存
			if(NESPTransaction.P_GETDEVIDBYPHYID.equalsIgnoreCase(nespRegInfo.spName))
			{
				Connection conn = null;
				PreparedStatement pstmt = null;
				ResultSet rs = null;
				try
				{
					int devId;
					conn = DBPool.getInstance().getConnection();
					if (null == conn)
					{
						log.info("Get DB Connection Fail.");
						return 0;
					}
					// For phyId 7 and database D the batch sets @devType to 7, runs
					// D..p_GetDevIDByPhyID with it, stores the return code back into @devType and
					// selects it as result.
					pstmt = conn.prepareStatement(String.format(DEVID_BY_PHYID_SQL, phyId, nespRegInfo.dbName));
					rs = pstmt.executeQuery();
					while (rs.next())
					{
						devId = rs.getInt(1);
						if (devId > 0)
							return devId;
					}
				}
				catch (SQLException e)
				{
					log.error("Query SubscribEvents Fail!", e);
				}
				finally
				{
					releaseDBRes(conn, pstmt, rs);
				}
			}
		}
		return 0;
	}
	
	/**
	 * Null arguments are skipped by try-with-resources, and close failures are only logged.
	 */
	protected void releaseDBRes(Connection conn, Statement stmt, ResultSet rs)
	{
	    // Closes rs, stmt, then conn; a failed close still closes the rest.
	    try (Connection c = conn; Statement s = stmt; ResultSet r = rs)
	    {
	    }
	    catch (SQLException e)
	    {
	        log.info("Close DB Connection Fail!", e);
	    }
	}

	public int exec()
	{
		return exec(DEFAULT_TIMEOUT);
	}

	/**
	 * Returns the first nonzero code at once without advancing finishedNESPCount; on success the
	 * queued entries get their results from getResultFromDB.
	 */
	public int exec(int timeout)
	{
		int ret = 0;
		try
		{
			// True on the first call and after destroy closed the connection.
			if (null == conn || conn.isClosed())
			{
				ret = prepareConnection();
				if (0 != ret)
				{
					log.info("Get Connection Fail.");
					return ret;
				}
			}
			ret = setTranstate(timeout);
			if (0 != ret)
				return ret;
			// Cleared before the loop, so the rows reflect only procedures run in this call.
			al_LastExecResult.clear();
			for (int n = finishedNESPCount; n < al_NESPs.size(); n++)
			{
				if (DBConfiguration.getInstance().getDbType() == DBConfiguration.ORACLE_DB)
				{
					ret = execOneOracleNESP(al_NESPs.get(n));
				}
				else
					ret = execOneNESP(al_NESPs.get(n));
				if (0 != ret)
					return ret;
			}// end for
			// For example, after three queued procedures the count becomes 3; if one more is
			// added, the next exec runs only index 3.
			finishedNESPCount = al_NESPs.size();
		}
		catch (Exception e)
		{
			log.error("Exec Fail!", e);
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
		
		// Runs even when nothing new was queued, reading every row of the result table into
		// matching queued entries.
		ret = getResultFromDB();
		return ret;
	}

	/**
	 * Same steps as continueTransaction, but it also begins from INIT, since exec has just
	 * prepared the connection.
	 */
	private int setTranstate(int timeout) throws SQLException
	{
		int ret = 0;
		if (state == TRANSTATE.INIT || state == TRANSTATE.PAUSE)
		{
			setBeginTran();
			state = TRANSTATE.BEGIN;
		}

		if (TRANSTATE.BEGIN == state)
		{
			ret = getLock(timeout);
			if (0 != ret)
				return ret;
			state = TRANSTATE.LOCKED;
		}

		if (TRANSTATE.LOCKED != state)
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;

		return ret;
	}

	/**
	 * Sybase gets an explicit begin tran; other databases turn auto-commit off so that every
	 * following statement joins one transaction until commit.
	 */
	private void setBeginTran() throws SQLException
	{
		if (DBConfiguration.SYBASE_DB == DBConfiguration.getInstance().getDbType())
		{
			Statement stmt = null;
			try
			{
				stmt = conn.createStatement();
				stmt.execute("begin tran");
			}
			finally
			{
				if(null != stmt)
				{
					stmt.close();
				}
			}
		}
		else
			conn.setAutoCommit(false);
	}
	
	
	/**
	 * Runs the procedure through mcdb.sp_execsp once for each registry row with the same name,
	 * ignoring case; with no matching row nothing runs and 0 is returned.
	 */
	private int execOneOracleNESP(NESP sp)
	{
		Statement stmt = null;
		try
		{
			stmt = conn.createStatement();
			// 直接将注册的SP执行，结果在SP内部处理。

			for (NESPRegInfo nespRegInfo : al_NERegInfos)
			{
				if (sp.spName.equalsIgnoreCase(nespRegInfo.spName))
				{
					StringBuffer sqlStrBuffer = new StringBuffer(32);
					sqlStrBuffer.append("declare ret integer;");
					sqlStrBuffer.append("begin ");
					sqlStrBuffer.append("mcdb.sp_execsp(");
					appendQuotedStr(sqlStrBuffer, nespRegInfo.dbName);
					appendQuotedStr(sqlStrBuffer, sp.spName);
					// With no parameters an empty quoted string takes the parameter position,
					// giving for database D and procedure p_X the call 'D','p_X','',-1.
					if (sp.paras.size() == 0)
					{
						appendQuotedStr(sqlStrBuffer, "");
					}
					int len = sp.paras.size();
					for (int i = 0; i < len; i++)
					{
						SPParameter para = sp.paras.get(i);
						Object value = para.getValue();
						if (value instanceof Number)
						{
							// Numbers go in unquoted through toString; any other value is quoted,
							// and a null value throws and ends as ERR_DATABASE_ERROR.
							sqlStrBuffer.append(value).append(',');
						}
						else
						{
							appendQuotedStr(sqlStrBuffer, value.toString());
						}
					}
					// Each earlier item ends with a comma, so userSPNo closes the list; parameters
					// 5 and "a" with no number give mcdb.sp_execsp('D','p_X',5,'a',-1).
					sqlStrBuffer.append(sp.userSPNo).append(");");
					sqlStrBuffer.append(" end;");
					String sqlStr = sqlStrBuffer.toString();
					log.info("execOneOracleNESP is" + sqlStr);
					stmt.execute(sqlStr);
				}
			}

		}
		catch (Exception e)
		{
			log.error("Exec Fail!", e);
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
		finally
		{
			closeRes(null, stmt, null);
		}
		return 0;
	}

	// appends a quoted SQL literal, doubling embedded quotes
	private void appendQuotedStr(StringBuffer strBuf , String str)
	{
		// For example O'Neil becomes 'O''Neil', with a trailing comma for the next argument.
		strBuf.append("'"+str.replace("'", "''")+"',");
	}

	
	/**
	 * Inserts a result row first, so every attempted procedure has a row even if its call fails,
	 * then runs the call for each matching registry row and writes its return code into that row.
	 */
	private int execOneNESP(NESP sp)
	{
		CallableStatement cstmt = null;
		PreparedStatement stmt = null;
		StringBuilder osSQL = new StringBuilder();
		// 先写满其列表, 然后执行该SP, 然后更新其结果
		osSQL.append(" insert into #SumNESPResult values (?, ");
		// For number -1 the statement is insert into #SumNESPResult values (?, -1, 0), with the
		// name bound to the placeholder.
		osSQL.append(sp.userSPNo);
		osSQL.append(", 0)");
		String sqlStr = osSQL.toString();
		try
		{
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, sp.spName);
			stmt.executeUpdate();

			for (NESPRegInfo nespRegInfo : al_NERegInfos)
			{
				if (sp.spName.equalsIgnoreCase(nespRegInfo.spName))
				{
					// Closes the statement left by an earlier matching registry row before
					// preparing the next one.
					closeRes(null, cstmt, null);
					cstmt = conn.prepareCall(getExecSQL(sp, nespRegInfo.dbName));
					// Index 1 holds the return value, which is why parameters start at index 2.
					cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
					fillStmtParam(cstmt, sp);
					cstmt.execute();

					// Failures while reading results are logged and swallowed; the procedure still
					// counts as run, and its row keeps 0 if the update was not reached.
					try
					{
						saveExecResult(cstmt);
						fillNESPOutResult(cstmt, sp);
						updateNESPResult(sp, cstmt.getInt(1));
					}
					catch (Exception e)
					{
						log.error("execOneNESP Exec Result null!");
					}
				}
			}// end for loop

		}
		catch (Exception e)
		{
			log.error("Exec Fail!", e);
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
		finally
		{
			closeRes(null, cstmt, null);
			closeRes(null, stmt, null);
		}
		return 0;
	}

	/**
	 * Builds a JDBC call escape; for database D and two parameters it gives {? = call
	 * D.dbo.p_X(?,?)}, and with none {? = call D.dbo.p_X}.
	 */
	private String getExecSQL(NESP sp, String dbName)
	{
		StringBuilder osSQL = new StringBuilder();
		osSQL.append("{? = call ");
		osSQL.append(dbName);
		osSQL.append(".dbo.");
		osSQL.append(sp.spName);
		int size = sp.paras.size();
		for (int i = 0; i < size; ++i)
		{
			if (i == 0)
				osSQL.append("(");
			osSQL.append("?");
			if (i != size - 1)
				osSQL.append(",");
			else
				osSQL.append(")");
		}
		osSQL.append("}");
		log.debug(osSQL.toString());
		return osSQL.toString();
	}

	/**
	 * Drains every result before execOneNESP reads output parameters and the return value, since
	 * many JDBC drivers make those readable only after all results are consumed.
	 */
	private void saveExecResult(CallableStatement cstmt) throws SQLException
	{
		ResultSet rs = null;
		int updateCount = -1;
		do
		{
			updateCount = cstmt.getUpdateCount();
			if (updateCount != -1)
			{
				// An update count carries no rows, so the loop simply moves on to the next result.
				cstmt.getMoreResults();
			}
			else
			{
				rs = cstmt.getResultSet();

				if (rs != null)
				{
					int colCount = rs.getMetaData().getColumnCount();
					while (rs.next())
					{
						Map<Integer, Object> execResult = new HashMap<Integer, Object>();
						for (int i = 1; i <= colCount; ++i)
						{
							execResult.put(i, rs.getObject(i));
						}
						al_LastExecResult.add(execResult);
					}
					cstmt.getMoreResults();
				}
			}
		}
		while (updateCount != -1 || rs != null);
		// Only the last result set needs closing, because getMoreResults closes the current one.
		closeRes(null, null, rs);
	}

	private void fillStmtParam(CallableStatement cstmt, NESP sp)
	{
		int size = sp.paras.size();
		for (int i = 0; i < size; ++i)
		{
			// Position i + 2 skips the return-value slot, so the first parameter binds to index 2.
			SPHelper.convertParameter(cstmt, i + 2, sp.paras.get(i));
		}
	}

	private void fillNESPOutResult(CallableStatement cstmt, NESP sp)
	{
		int size = sp.paras.size();
		for (int i = 0; i < size; ++i)
		{
			// Reads back any output values into the caller's SPParameter objects, using the same
			// index offset as fillStmtParam.
			SPHelper.fillOutputParameter(cstmt, i + 2, sp.paras.get(i));
		}
	}

	/**
	 * For return code 5 and number -1 it runs update #SumNESPResult set result = 5 where spName=?
	 * and userSPNo=-1; a failure is only logged, so exec goes on.
	 */
	private void updateNESPResult(NESP sp, int result)
	{
		StringBuilder osSQL = new StringBuilder();
		osSQL.append(" update #SumNESPResult set result = ");
		osSQL.append(result);
		osSQL.append(" where spName=? and userSPNo=");
		osSQL.append(sp.userSPNo);
		if (log.isDebugEnabled())
			log.debug("updateNESPResult SQL:" + osSQL.toString() + ", spName:" + sp.spName);

		PreparedStatement stmt = null;
		String sqlStr = osSQL.toString();
		try
		{
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, sp.spName);
			stmt.executeUpdate();
		}
		catch (SQLException e)
		{
			log.error("updateNESPResult Fail,SQL is:" + sqlStr, e);
		}
		finally
		{
			closeRes(null, stmt, null);
		}
	}

	/**
	 * Rows with no matching queued entry are ignored, and every matching entry, compared by name
	 * ignoring case and by number, gets the row's result.
	 */
	private int getResultFromDB()
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			if (DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
			{
				ps = this.conn.prepareStatement(NESPTransaction.STR_SQL_SELECT_RESULT_TABLE_ORACLE);
			}
			else
				ps = this.conn.prepareStatement(NESPTransaction.STR_SQL_SELECT_RESULT_TABLE);
			rs = ps.executeQuery();
			while(rs.next())
			{
				String db_spName = rs.getString("spName");
				int db_userSPNo = rs.getInt("userSPNo");
				for (NESP sp: al_NESPs)
				{
					if(sp.spName.equalsIgnoreCase(db_spName) && sp.userSPNo == db_userSPNo)
						sp.result = rs.getInt("result");
				}
			}
		}
		catch(Exception e)
		{
			log.error("Get Result From DB Fail:" + STR_SQL_SELECT_RESULT_TABLE, e);
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
		finally
		{
			closeRes(null, ps, rs);
		}
		return 0;
	}

	/**
	 * Any failure releases the connection and nulls the field, so the next exec starts again from
	 * a fresh connection.
	 */
	private int prepareConnection()
	{
		this.conn = DBPool.getInstance().getConnection();
		if (null == this.conn)
		{
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
		else
		{
			// Refreshes the registry so that procedures registered since construction are found.
			int iret = getNESPRegInfo();
			if (0 != iret)
			{
				// The connection is released, so the next exec prepares a new one.
				closeRes(this.conn, null, null);
				this.conn = null;
				return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
			}
		}
		Statement stmt = null;
		try
		{
			if (DBConfiguration.ORACLE_DB != DBConfiguration.getInstance().getDbType())
			{
				stmt = this.conn.createStatement();
				stmt.execute(STR_SQL_CREATE_RESULT_TABLE);
				stmt.close();
			}

			if (DBConfiguration.SQLSERVER_DB == DBConfiguration.getInstance().getDbType())
			{
				// Keeps the original level so destroy can restore it before the connection goes
				// back to the pool.
				connIsolationType = conn.getTransactionIsolation();
				if (connIsolationType != Connection.TRANSACTION_READ_COMMITTED)
				{
					conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
				}
			}
		}
		catch (Exception e)
		{
			log.error("Exec SQL Fail:" + STR_SQL_CREATE_RESULT_TABLE, e);
			closeRes(this.conn, null, null);
			this.conn = null;
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
		finally
		{
			closeRes(null, stmt, null);
		}
		return 0;
	}

	/**
	 * Uses a separate pooled connection that is always closed; a null connection ends in the catch
	 * and returns a database error.
	 */
	private int getNESPRegInfo()
	{
		Statement stmt = null;
		ResultSet rs = null;
		Connection connt = null;
		try
		{
			connt = DBPool.getInstance().getConnection();
			stmt = connt.createStatement();
			if (DBConfiguration.getInstance().getDbType() == DBConfiguration.ORACLE_DB)
			{
				rs = stmt.executeQuery(NESPTransaction.STR_SQL_SELECT_NESP_REG_INFO_ORACLE);
			}
			else
				rs = stmt.executeQuery(NESPTransaction.STR_SQL_SELECT_NESP_REG_INFO);
			// Cleared only after the query succeeds, so a failed query keeps the previous
			// registry.
			al_NERegInfos.clear();
			while (rs.next())
			{
				NESPRegInfo regInfo = new NESPRegInfo();
				regInfo.procID = rs.getInt("cNeMgrSvrProcType");
				regInfo.procHandle = rs.getInt("cNeMgrSvrProcHandle");
				regInfo.dbName = rs.getString("cDbName");
				regInfo.spName = rs.getString("cNeSPName");
				regInfo.serverName = rs.getString("cDbServerName");
				al_NERegInfos.add(regInfo);
			}
		}
		catch (Exception e)
		{
			log.error("Get NESP Register Info Fail:" + STR_SQL_SELECT_NESP_REG_INFO, e);
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
		finally
		{
			closeRes(connt, stmt, rs);
		}
		return 0;
	}
	
	/**
	 * Returns the live registry list that getNESPRegInfo refills.
	 */
	public List<NESPRegInfo> getAllRegInfo()
	{
	    return al_NERegInfos;
	}

	/**
	 * For each p_AllocDevID with a nonzero result or p_VerifyDevID with result 0, calls
	 * p_HasNEExisted with that result and keeps its positive return values; for example result 42
	 * returning 42 adds 42.
	 */
	private void oracleCreateDevMsg()
	{
		List<BigInteger> newDevIDs = new ArrayList<BigInteger>();
		CallableStatement cstmt = null;
		StringBuilder osSQL = new StringBuilder();
		osSQL.append("{? = call MCDB.");
		osSQL.append(NESPTransaction.P_HASNEEXISTED);
		osSQL.append("(?)");
		osSQL.append("}");
		log.debug(osSQL.toString());
		try
		{
			cstmt = conn.prepareCall(osSQL.toString());
			for (NESP it : al_NESPs)
			{
				// Names are trimmed and compared ignoring case before the result check.
				if ((it.spName.trim().equalsIgnoreCase(P_ALLOCDEVID) && it.result != 0)	|| (it.spName.trim().equalsIgnoreCase(P_VERIFYDEVID) && it.result == 0))
				{
					cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
					cstmt.setInt(2, it.result);
					cstmt.execute();
					int result = cstmt.getInt(1);
					if(result > 0)
					{
						newDevIDs.add(BigInteger.valueOf(result));
					}
					cstmt.clearParameters();
				}// end if
			}// end for loop
		}
		catch (Exception e)
		{
			log.error("Call p_HasNEExisted error.", e);
		}
		finally
		{
			closeRes(null, cstmt, null);
		}
		
		if(newDevIDs.isEmpty())
			return;
		
		// One notification carries every collected ID.
		NECoordinatorService service = NECoordinatorService.getInstance(info);
		service.notifyNECreate(newDevIDs, info);
	}

	/**
	 * Unlike the Oracle form, it adds the queued entry's own result when execute reports that the
	 * first result is a result set, and ignores the output value.
	 */
	private void sendCreateDevMsg()
	{
		List<BigInteger> newDevIDs = new ArrayList<BigInteger>();
		CallableStatement cstmt = null;
		StringBuilder osSQL = new StringBuilder();
		osSQL.append("{? = call MCDB.dbo.");
		osSQL.append(NESPTransaction.P_HASNEEXISTED);
		osSQL.append("(?)");
		osSQL.append("}");
		log.debug(osSQL.toString());
		try
		{
			cstmt = conn.prepareCall(osSQL.toString());
			for (NESP it : al_NESPs)
			{
				if ((it.spName.trim().equalsIgnoreCase(P_ALLOCDEVID) && it.result != 0)
						|| (it.spName.trim().equalsIgnoreCase(P_VERIFYDEVID) && it.result == 0))
				{
					cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
					cstmt.setInt(2, it.result);
					if (cstmt.execute())
					{
						newDevIDs.add(BigInteger.valueOf(it.result));
					}
					cstmt.clearParameters();
				}// end if
			}// end for loop
		}
		catch (Exception e)
		{
			log.error("Call p_HasNEExisted error.", e);
		}
		finally
		{
			closeRes(null, cstmt, null);
		}
		
		if(newDevIDs.isEmpty())
			return;
		
		NECoordinatorService service = NECoordinatorService.getInstance(info);
		service.notifyNECreate(newDevIDs, info);
	}

	/**
	 * An unknown database type returns a database error, leaving the state at BEGIN.
	 */
	private int getLock(int timeout)
	{
		switch (DBConfiguration.getInstance().getDbType())
		{
		case DBConfiguration.SYBASE_DB:
			return getSYBASELock(timeout);
		case DBConfiguration.SQLSERVER_DB:
			return getMSSQLLock(timeout);
		case DBConfiguration.ORACLE_DB:
			return getOracleLock();
		default:
			return NECoordinatorConstants.ErrorCode.ERR_DATABASE_ERROR;
		}
	}

	/**
	 * Reads the session LOCK_TIMEOUT, sets the timeout from seconds (60 becomes 60000 ms), takes
	 * the lock, then puts the old timeout back; any failure is reported as ERR_LOCK_TIMEOUT.
	 */
	private int getMSSQLLock(int timeout)
	{
		int connTimeout = 0;
		StringBuilder osSQL = new StringBuilder();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = this.conn.createStatement();
			osSQL.append("select @@LOCK_TIMEOUT\n");
			log.debug(osSQL.toString());
			rs = stmt.executeQuery(osSQL.toString());
			if (rs.next())
				connTimeout = rs.getInt(1);

			osSQL = new StringBuilder();
			osSQL.append("SET LOCK_TIMEOUT ");
			osSQL.append(timeout * 1000);
			log.debug(osSQL.toString());
			stmt.execute(osSQL.toString());

			osSQL = new StringBuilder();
			// The update holds exclusive row locks until commit, while the repeatable-read select
			// holds shared locks, so parallel transactions run together but block a serial one.
			if (this.isolationLevel == SERIAL)
				osSQL.append("update tbl_NESPLock set value = value + 1 ");
			else
				osSQL.append("declare @lock_result int \n select @lock_result=value from tbl_NESPLock with (REPEATABLEREAD) ");
			log.debug(osSQL.toString());
			stmt.execute(osSQL.toString());

			osSQL = new StringBuilder();
			osSQL.append("SET LOCK_TIMEOUT ");
			osSQL.append(connTimeout);
			log.debug(osSQL.toString());
			stmt.execute(osSQL.toString());
		}
		catch (Exception e)
		{
			log.error("Lock DB Fail:" + osSQL.toString(), e);
			return NECoordinatorConstants.ErrorCode.ERR_LOCK_TIMEOUT;
		}
		finally
		{
			closeRes(null, stmt, rs);
		}
		return 0;
	}

	/**
	 * Builds an exclusive or shared table lock with no wait clause, so the timeout is not used
	 * here and the lock lasts until commit.
	 */
	private int getOracleLock()
	{
		StringBuilder osSQL = new StringBuilder();
		osSQL.append("lock table MCDB.tbl_NESPLock in ");
		if (SERIAL == this.isolationLevel)
			osSQL.append("exclusive mode ");
		else
			osSQL.append("share mode ");
		
		Statement stmt = null;
		try
		{
			stmt = this.conn.createStatement();
			stmt.execute(osSQL.toString());
		}
		catch (Exception e)
		{
			log.error("Lock DB Fail:" + osSQL.toString(), e);
			return NECoordinatorConstants.ErrorCode.ERR_LOCK_TIMEOUT;
		}
		finally
		{
			closeRes(null, stmt, null);
		}
		return 0;
	}

	private int getSYBASELock(int timeout)
	{
		StringBuilder osSQL = new StringBuilder();
		osSQL.append("lock table tbl_NESPLock in ");
		if (SERIAL == this.isolationLevel)
			osSQL.append("exclusive mode ");
		else
			osSQL.append("share mode ");
		// A negative timeout adds no wait clause; 60 gives lock table tbl_NESPLock in exclusive
		// mode wait 60.
		if (timeout >= 0)
		{
			osSQL.append("wait ");
			osSQL.append(timeout);
		}
		Statement stmt = null;
		try
		{
			stmt = this.conn.createStatement();
			stmt.execute(osSQL.toString());
		}
		catch (Exception e)
		{
			log.error("Lock DB Fail:" + osSQL.toString(), e);
			return NECoordinatorConstants.ErrorCode.ERR_LOCK_TIMEOUT;
		}
		finally
		{
			closeRes(null, stmt, null);
		}
		return 0;
	}

	/**
	 * Nulls are skipped, and unlike releaseDBRes any exception is caught and logged at error
	 * level.
	 */
	private void closeRes(Connection conn, Statement stmt, ResultSet rs)
	{
		// Closes rs, stmt, then conn; a failed close still closes the rest.
		try (Connection c = conn; Statement s = stmt; ResultSet r = rs)
		{
		}
		catch (Exception e)
		{
			log.error("Close Connection Fail.", e);
		}
	}

}// end class
