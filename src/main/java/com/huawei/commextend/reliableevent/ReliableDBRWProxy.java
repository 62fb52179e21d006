/*
 * Reads and writes reliable-event rows in a pooled database, choosing between two SQL dialects by
 * comparing the configured database type with ORACLE_DB. One proxy exists per ProcessInfo key,
 * handed out by getInstance, and its procInfo fills the process ID and handle arguments of the
 * fetch and restore procedures. Sending first stores the event content as a chain of chunk rows in
 * one transaction, then calls a buffer procedure with the first chunk's serial. Reading reverses
 * this: it fetches event rows and rebuilds each one's content from those chunk rows. Most methods
 * borrow a connection from DBPool per call and close it through releaseDBRes.
 */
package com.huawei.commextend.reliableevent;

import com.huawei.commextend.dbpool.DBConfiguration;
import com.huawei.commextend.dbpool.DBPool;
import com.huawei.communicate.core.info.ProcessInfo;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ReliableDBRWProxy
{
    /**
     * Payload bytes per chunk row in tbl_EventBufferContextData. Each stored row is one byte
     * longer because writeSingleContextData appends a 0xFF trailer, which getEventContextData
     * drops again.
     */
    private static final int MAX_BLOB_SIZE = 1899;
    
    /**
     * Bounds sendEvent: attempts run with sendTimes 0 through 50, so an event gets up to 51 tries,
     * and only the try where sendTimes equals this value logs database errors.
     */
    private static final int MAX_RETRY_TIMES = 50;

    /**
     * Milliseconds slept after every failed send attempt, including the last one.
     */
    private static final int SLEEP_TIME = 2000;
    
    private static Logger log = LoggerFactory.getLogger(ReliableDBRWProxy.class);
    /**
     * Process whose ID and handle, as character codes, are passed to t2ksp_GetEvents and
     * ip_RestoreSubscribeEvent.
     */
    private ProcessInfo procInfo = null;
    
    /**
     * One proxy per ProcessInfo, matched by its equals and hashCode. Access is guarded by the
     * class lock, which both getInstance and removeReliableDBRWProxy take.
     */
    private static Map<ProcessInfo, ReliableDBRWProxy> cache = new HashMap<ProcessInfo, ReliableDBRWProxy>();
    
    private ReliableDBRWProxy(ProcessInfo procInfo)
    {
        this.procInfo = procInfo;
    }
    
    /**
     * Returns the cached proxy for procInfo, or creates and caches one, so repeated calls with
     * equal keys share one instance.
     */
    public static synchronized  ReliableDBRWProxy getInstance(ProcessInfo procInfo)
    {
        if (cache.keySet().contains(procInfo))
        {
            return cache.get(procInfo);
        }
        else
        {
            ReliableDBRWProxy proxy = new ReliableDBRWProxy(procInfo);
            cache.put(procInfo, proxy);
            return proxy;
        }
    }
    
    /**
     * Drops the cache entry for the given key, which need not be this instance's own; a later
     * getInstance with that key builds a fresh proxy.
     */
    public void removeReliableDBRWProxy(ProcessInfo procInfo)
    {
        synchronized (ReliableDBRWProxy.class)
        {
            cache.remove(procInfo);
        }
    }
    
    /**
     * Loads every subscription row and appends one EventTarget per row to the caller's maps, keyed
     * by event ID: reliable-type rows go to the first map, all other types to the second. Existing
     * map contents are kept. On a missing connection or an SQL error the maps hold whatever was
     * added so far.
     */
    void getAllSubscribEventInfos(Map<Integer, List<EventTarget>>  subscibeReliableEventMap, Map<Integer, List<EventTarget>>  subscibeEventMap)
    {
        Connection  conn = null;
        PreparedStatement  pstmt = null;
        ResultSet  rs = null;
        try
        {
            conn = DBPool.getInstance().getConnection();
            if (null == conn)
            {
                log.info("Get DB Connection Fail.");
                return;
            }          
            String querySql;
            // When the type is ORACLE_DB the table is read through the MCDB schema; otherwise by
            // its bare name.
            if(DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
            {
                querySql = "SELECT * FROM MCDB.tbl_SubscribEvent";
            }
            else
            {
                querySql = "SELECT * FROM tbl_SubscribEvent";
            }
            
            pstmt = conn.prepareStatement(querySql);
            rs = pstmt.executeQuery();
            int index = 1;
            while(rs.next())
            {
                // Columns are read by position: event ID, receiving process ID and handle, task
                // manager ID, state, type. The two process fields are narrowed to char.
                index = 1;
                int eventID = rs.getInt(index++);
                char  recvProcID = (char)rs.getInt(index++);
                char  recvProcHandle = (char)rs.getInt(index++);
                int  recvTaskMgrID = rs.getInt(index++);
                int  eventState = rs.getInt(index++);
                int  eventType = rs.getInt(index++);
                if (eventType == EventConstants.EVENT_TYPE_RELIABLE)
                {
                    // The first row for an event ID creates its list, so later rows with the same
                    // ID add to that one list; duplicate rows are kept.
                    if (!subscibeReliableEventMap.containsKey(eventID))
                    {
                        subscibeReliableEventMap.put(eventID, new ArrayList<EventTarget>());
                    }
                    subscibeReliableEventMap.get(eventID).add(new EventTarget(recvProcID, recvProcHandle, recvTaskMgrID, eventState, eventType));
                }
                else
                {
                    if (!subscibeEventMap.containsKey(eventID))
                    {
                        subscibeEventMap.put(eventID, new ArrayList<EventTarget>());
                    }
                    subscibeEventMap.get(eventID).add(new EventTarget(recvProcID, recvProcHandle, recvTaskMgrID, eventState, eventType));
                }
            }
        }
        catch(SQLException e)
        {
            log.error("Query SubscribEvents Fail!", e);
            return;
        }
        finally
        {
            releaseDBRes(conn, pstmt, rs);
        }
    }
    
    /**
     * ORACLE_DB variant of getEvents. The procedure takes the four arguments from
     * fillGetEventsStmtParam plus a VARCHAR out parameter holding the text of a query, and that
     * query is then prepared and run on the same connection to get the event rows.
     */
    List<DBEventRecord> getOracleEvents(int taskMgrID, Set<Integer> setBlockTunnelID, Set<Integer> blockEventIDSet)
    {
        List<DBEventRecord> events = new ArrayList<DBEventRecord> ();
        Connection conn = DBPool.getInstance().getConnection();
        if(null == conn)
        {
            log.info("Get DB Connection Fail.");
            return events;
        }
        CallableStatement cstmt = null;
        PreparedStatement pstmt = null;
        ResultSet result = null;
        String procname = "{call mcdb.t2ksp_GetEvents(?,?,?,?,?)}";
        
        try
        {
            cstmt = conn.prepareCall(procname);
            fillGetEventsStmtParam(cstmt, taskMgrID);
            cstmt.registerOutParameter(5, Types.VARCHAR);
            cstmt.execute();
            
            // The fifth parameter is SQL text produced by the procedure, not data, and it is
            // executed as returned.
            String querySql = cstmt.getString(5);
            pstmt = conn.prepareStatement(querySql);
            result = pstmt.executeQuery();

            BigDecimal serial = BigDecimal.ZERO;
            int tunnelID = -1;
            int index = 1;
            int eventID = -1;
            while(result.next())
            {
                index = 1;
                tunnelID = result.getInt(index++);
                serial = result.getBigDecimal(index++);
                // Column 3 holds the context serial and is skipped here, since the filter needs
                // only tunnel ID and event ID; getEventRecordFromRs re-reads the whole row.
                index++;
                eventID = result.getInt(index);
                if (!setBlockTunnelID.contains(tunnelID) && !blockEventIDSet.contains(eventID))
                {
                    // Building the record fetches the content through getEventContextData, which
                    // borrows another pooled connection while this one is still open.
                    events.add(getEventRecordFromRs(result));
                }
            }
        }
        catch (SQLException e)
        {
            log.error("Exec t2ksp_GetEvents fail.", e);
            return events;
        }
        finally
        {
            // The callable statement is closed here because releaseDBRes receives only the
            // prepared query statement.
            if (null != cstmt)
            {
                try
                {
                    cstmt.close();
                }
                catch (SQLException e)
                {
                    log.info("Close CallableStatement Fail!", e);
                }
            }
            releaseDBRes(conn, pstmt, result);
        }
        return events;
    }
    
    /**
     * Fetches the pending event rows for procInfo and taskMgrID, dropping any whose tunnel ID is
     * in setBlockTunnelID or whose event ID is in blockEventIDSet. A missing connection or an SQL
     * error returns the rows collected so far, possibly none. The ORACLE_DB type is handed off to
     * getOracleEvents.
     */
    List<DBEventRecord> getEvents(int taskMgrID, Set<Integer> setBlockTunnelID, Set<Integer> blockEventIDSet)
    {
        if(DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            return getOracleEvents(taskMgrID, setBlockTunnelID, blockEventIDSet); 
        }

        List<DBEventRecord> events = new ArrayList<DBEventRecord> ();
        Connection conn = DBPool.getInstance().getConnection();
        if(null == conn)
        {
            log.info("Get DB Connection Fail.");
            return events;
        }
        CallableStatement cstmt = null;
        ResultSet result = null;
        String procname = "{call t2ksp_GetEvents(?,?,?,?)}";
        
        try
        {
            cstmt = conn.prepareCall(procname);
            fillGetEventsStmtParam(cstmt, taskMgrID);
            // Here the procedure's own result set carries the event rows, with the same column
            // layout as in getOracleEvents.
            result = cstmt.executeQuery();
    
            BigDecimal serial = BigDecimal.ZERO;
            int tunnelID = -1;
            int index = 1;
            int eventID = -1;
            while(result.next())
            {
                index = 1;
                tunnelID = result.getInt(index++);
                serial = result.getBigDecimal(index++);
                index++;
                eventID = result.getInt(index);
                if (!setBlockTunnelID.contains(tunnelID) && !blockEventIDSet.contains(eventID))
                {
                    events.add(getEventRecordFromRs(result));
                }               
            }
        }
        catch (SQLException e)
        {
            log.error("Exec t2ksp_GetEvents fail.", e);
            return events;
        }
        finally
        {
            releaseDBRes(conn, cstmt, result);
        }
        return events;
    }

    /**
     * Fills the four input arguments shared by both GetEvents calls: process ID and handle as int
     * character codes, the task manager ID, and a fixed -1 as a decimal. It throws
     * NullPointerException when procInfo or its ID or handle is null.
     */
    private void fillGetEventsStmtParam(PreparedStatement cstmt, int taskMgrID) throws SQLException
    {
        int index = 0;
        
        index++;
        cstmt.setInt(index, procInfo.getProcID().charValue());
        index++;
        cstmt.setInt(index, procInfo.getProcHandle().charValue());
        index++;
        cstmt.setInt(index, taskMgrID);
        index++;
        cstmt.setBigDecimal(index, new BigDecimal(-1));    
    }
    
    /**
     * Maps one event row by position: tunnel ID, serial, context serial, event ID, process ID,
     * process handle, try count, state. The context serial is not kept; it is turned at once into
     * the content bytes, so each row costs one extra query.
     */
    private DBEventRecord getEventRecordFromRs(ResultSet result) throws SQLException
    {
        DBEventRecord tmpEvent = new DBEventRecord();
        
        int index = 0;
        
        index++;
        tmpEvent.tunnelID = result.getInt(index);
        index++;
        tmpEvent.serial = result.getBigDecimal(index);
        index++;
        BigDecimal serialContext = result.getBigDecimal(index);
        tmpEvent.eventContext = getEventContextData(serialContext);
        index++;
        tmpEvent.eventID = result.getInt(index);
        index++;
        tmpEvent.procID = result.getInt(index);
        index++;
        tmpEvent.procHandle = result.getInt(index);
        index++;
        tmpEvent.tryCount = result.getInt(index);
        index++;
        tmpEvent.eventState = result.getInt(index);

        return tmpEvent;
    }
    
    /**
     * Selects one column, EventContext, per chunk row. Matching Serial or FirstPacketSN returns
     * the first chunk and every chunk that points back to it, and ordering by Serial gives the
     * sequence that getEventContextData concatenates.
     */
    private String getOracleEventSql()
    {
        StringBuffer sql = new StringBuffer();
        sql.append("select EventContext from MCDB.tbl_EventBufferContextData where Serial = ?");
        sql.append(" or FirstPacketSN=?");
        sql.append(" order by Serial");

        return sql.toString();
    }
    
    /**
     * Same chunk query for the other types, but it selects two columns, ImageContext then
     * EventContext. It is also wrapped in set textsize statements on separate lines, which set the
     * limit before the select and reset it to 0 after.
     */
    private String getEventSql()
    {
        StringBuffer sql = new StringBuffer();
        sql.append("set textsize 1212416");
        sql.append(System.getProperty("line.separator"));
        sql.append("select ImageContext, EventContext from tbl_EventBufferContextData where Serial = ?");
        sql.append(" or FirstPacketSN=?");
        sql.append(" order by Serial");
        sql.append(System.getProperty("line.separator"));
        sql.append("set textsize 0");
        
        return sql.toString();
    }

    /**
     * Rebuilds event content from the chunk rows keyed by serialContext. It returns an empty array
     * on a missing connection, and the bytes joined so far on an SQL error.
     */
    public byte[] getEventContextData(BigDecimal serialContext)
    {

        String querySql;
        
        if(DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            querySql = getOracleEventSql();
        }
        else
        {
            querySql = getEventSql();
        }

        Connection  conn = null;
        PreparedStatement  pstmt = null;
        ResultSet  result = null;
        byte[]  context = new byte[0];
        try
        {
            conn = DBPool.getInstance().getConnection();
            if(null == conn)
            {
                log.info("Get DB Connection Fail.");
                return context;
            }
            pstmt = conn.prepareStatement(querySql);
            pstmt.setBigDecimal(1, serialContext);
            pstmt.setBigDecimal(2, serialContext);
            pstmt.execute();
            result = pstmt.getResultSet();
            // Example: 4000 bytes of content were stored as rows of 1900, 1900 and 203 bytes, each
            // ending in the 0xFF trailer. Dropping one byte from each gives 1899 + 1899 + 202 =
            // 4000.
            while(result.next())
            {
                byte[]  currBytes = result.getBytes(1);
                // Column 1 is tried first, and column 2 only when column 1 is null or empty; this
                // matches the two-column query of getEventSql.
                if (null == currBytes || 0 == currBytes.length)
                {
                    currBytes = result.getBytes(2);
                }
                byte[]  newContext = new byte[context.length + currBytes.length - 1];
                System.arraycopy(context, 0, newContext, 0, context.length);
                System.arraycopy(currBytes, 0, newContext, context.length, currBytes.length - 1);
                context = newContext;
            }                   
        }
        catch (SQLException e)
        {
            log.error("error in execute tbl_EventBufferContextData", e);
            return context;
        }
        finally
        {
            releaseDBRes(conn, pstmt, result);
        }
        return context;
    }
    
    /**
     * Reports the handling result for a fetched event by calling t2ksp_RecvEvent with its serial,
     * process ID, process handle, result and taskMgrID. A return of true means only that the call
     * raised no SQLException.
     */
    boolean receiveEvent(DBEventRecord event, int taskMgrID, int result)
    {

        CallableStatement cstmt = null;
        Connection conn = DBPool.getInstance().getConnection();
        if(null == conn)
        {
            log.info("Get DB Connection Fail.");
            return false;
        }
        
        String procname;
        if(DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            procname = "{call mcdb.t2ksp_RecvEvent(?,?,?,?,?)}";
        }
        else
        {
            procname = "{call t2ksp_RecvEvent(?,?,?,?,?)}";
        }
        
        try
        {
            int index = 0;

            cstmt = conn.prepareCall(procname);
            
            index++;
            cstmt.setBigDecimal(index, event.serial);
            index++;
            cstmt.setInt(index, event.procID);
            index++;
            cstmt.setInt(index, event.procHandle);
            index++;
            cstmt.setInt(index, result);
            index++;
            cstmt.setInt(index, taskMgrID);
            
            cstmt.execute();
        }
        catch (SQLException e)
        {
            log.error("Call t2ksp_RecvEvent fail:" + cstmt, e);
            return false;
        }
        finally
        {
            releaseDBRes(conn, cstmt, null);
        }
        return true;
    }
    
    /**
     * Retries sendEventOnce until it yields a serial, sleeping SLEEP_TIME between tries. Tries
     * with sendTimes 0 to 49 are silent; the try at 50 logs errors, then the condition 50 < 50
     * ends the loop and null is returned. An interrupt during the sleep restores the interrupt
     * flag and returns null at once.
     */
    BigDecimal sendEvent(DBEventRecord event)
    {
        BigDecimal serial = null;
        int sendTimes = 0;
        boolean isPrintLog = false;
        do 
        {
            if (MAX_RETRY_TIMES == sendTimes)
            {
                isPrintLog = true;
            }
            serial = sendEventOnce(event, isPrintLog);
            if (null != serial)
            {
                return serial;
            }
            try
            {
                Thread.sleep(SLEEP_TIME);
            }
            catch (InterruptedException e)
            {
                log.info("Thread sleep fail.", e);
                Thread.currentThread().interrupt();
                return serial;
            }
            // The count logged is taken before the increment in the loop condition, so the first
            // retry message reports 0.
            log.info("ReliableEventDBRW::SendEvent fail, retry " + sendTimes + " times");
        } while (sendTimes++ < MAX_RETRY_TIMES);
        return serial;
    }
    
    /**
     * The two steps run in this order because the buffer procedure is given the first chunk's
     * serial, so the content chunks must exist first. A failed buffer call leaves the chunks
     * already committed, and the next retry writes a new chain.
     */
    private BigDecimal sendEventOnce(DBEventRecord event, boolean isPrintLog)
    {
        BigDecimal serialcontext = writeContextData(event, isPrintLog);
        if (null == serialcontext)
        {
            return null;
        }
        return writeEventBuffer(event, serialcontext, isPrintLog);
    }
    
    /**
     * Writes the content in MAX_BLOB_SIZE slices inside one transaction: either all chunk rows
     * commit, or a failed slice's rollback removes the ones already written. It returns the first
     * chunk's serial, read back from event.serial, which writeSingleContextData sets. Empty
     * content writes nothing and returns event.serial unchanged.
     */
    private BigDecimal writeContextData(DBEventRecord event, boolean isPrintLog)
    {
        byte[]  eventByte = event.eventContext;
        Connection conn = DBPool.getInstance().getConnection();
        if(null == conn)
        {
            log.info("Get DB Connection Fail.");
            return null;
        }
        
        int pos = 0;
        int length = eventByte.length;
        try
        {
            // Auto-commit must be off before the first slice, because the rollback in
            // writeSingleContextData depends on it.
            conn.setAutoCommit(false);
            while(pos < length)
            {
                writeSingleContextData(conn, event, eventByte, pos, isPrintLog);
                // A failed chunk is rolled back and clears the serial: the context is not written.
                if (null == event.serial)
                {
                    return null;
                }
                // Example: 4000 bytes gives pos 0, 1899 and 3798, and the last slice is 202 bytes.
                pos += MAX_BLOB_SIZE;
            }
            conn.commit();
            conn.setAutoCommit(true);
        }
        catch(SQLException e)
        {
            if (isPrintLog)
            {
                log.error("Set Connection Commit Error.", e);
            }
            return null;
        }
        finally
        {
            // Only the connection is passed here, because writeSingleContextData closes its own
            // statements for each chunk.
            releaseDBRes(conn, null, null);
        }
        return event.serial;
    }

    /**
     * Inserts one slice starting at pos on the caller's connection, without committing. The first
     * slice is inserted alone and its generated Serial becomes event.serial; later slices also set
     * FirstPacketSN to that serial so the reader can find them. Callers check event.serial, not
     * the return value, which stays null for every slice after the first.
     */
    private BigDecimal writeSingleContextData(Connection conn, DBEventRecord event, byte[] eventByte, int pos, boolean isPrintLog)
    {
        BigDecimal  serial = null;
        int length = eventByte.length;
        int  packetLen = length - pos;
        if (packetLen > MAX_BLOB_SIZE)
        {
            packetLen = MAX_BLOB_SIZE;
        }
        StringBuilder  sqlBuilder = new StringBuilder();
        if(DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            sqlBuilder.append("Insert into MCDB.tbl_EventBufferContextData(");
        }
        else
        {
            sqlBuilder.append("Insert into tbl_EventBufferContextData(");
        }
        sqlBuilder.append("EventContext");
        if (pos != 0)
        {
            sqlBuilder.append(", FirstPacketSN");
        }
        sqlBuilder.append(") ");
        sqlBuilder.append(" VALUES(?");
        if (pos != 0)
        {
            sqlBuilder.append(",?");
        }
        sqlBuilder.append(") ");

        PreparedStatement  pstmt = null;
        ResultSet  rs = null;
        int index = 1;
        
        try
        {
            // Type 2 has no @@IDENTITY: the first chunk's Serial comes back as a generated key.
            if (DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType() && pos == 0)
            {
                pstmt = conn.prepareStatement(sqlBuilder.toString(), new String[] {"Serial"});
            }
            else
            {
                pstmt = conn.prepareStatement(sqlBuilder.toString());
            }
            
            /* 字节最后一个字节设置成0xFFH */
            byte[]  tmpEventByte = new byte[packetLen + 1];
            // The slice is copied into a buffer one byte longer than itself so the trailer fits
            // after it.
            System.arraycopy(eventByte, pos, tmpEventByte, 0, packetLen);
            tmpEventByte[tmpEventByte.length - 1] = (byte) 0XFF;
            
            pstmt.setBytes(index++, tmpEventByte);
            if(pos != 0)
            {
                pstmt.setBigDecimal(index++, event.serial);
            }
            
            pstmt.execute(); 
            
            if (pos == 0)
            {
                if (DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
                {
                    rs = pstmt.getGeneratedKeys();
                }
                else
                {
                    pstmt.close();
                    // The identity query runs on the same connection as the insert, so it reports
                    // that insert's key. The insert statement is closed first because the variable
                    // is reused.
                    pstmt = conn.prepareStatement("select @@IDENTITY AS Serial");
                    rs = pstmt.executeQuery();
                }
                // If several rows come back, the last one's value is kept.
                while (rs.next())
                {
                    serial = rs.getBigDecimal(1);
                    event.serial = serial;
                }
            }
        }
        catch(Exception e)
        {
            if (isPrintLog)
            {
                log.error("send Event MultiPacket fail, eventID = !" + event.eventID, e);
            }
            
            // Rolling back on this shared connection also undoes earlier slices of the same
            // content; any exception type, not only SQLException, reaches this point.
            try
            {
                conn.rollback();
            }
            catch (SQLException e1)
            {
                if (isPrintLog)
                {
                    log.info("DataBase Rollback fail, eventID = !" + event.eventID, e1);
                }
            }
            /* 如果发送失败，要把事件的序号置为空 */
            event.serial = null;
            return serial;
        }
        finally
        {
            // The connection is left open because it belongs to writeContextData.
            releaseDBRes(null, pstmt, rs);
        }
        return serial;
    }
    
    /**
     * Calls t2ksp_WriteEventBuffer with event ID, process ID, process handle, state, tunnel ID and
     * the content serial, and returns the first column of the last row it returns. No rows and an
     * SQLException both yield null, which makes sendEvent retry.
     */
    private BigDecimal writeEventBuffer(DBEventRecord event, BigDecimal serialcontext, boolean isPrintLog)
    {
        Connection conn = DBPool.getInstance().getConnection();
        if(null == conn)
        {
            log.info("Get DB Connection Fail.");
            return null;
        }
        CallableStatement cstmt = null;
        ResultSet result = null; 
        BigDecimal serial = null;
        
        String  procname = "{call t2ksp_WriteEventBuffer(?,?,?,?,?,?)}";
        
        try
        {
            cstmt = conn.prepareCall(procname);
            int index = 0;
            
            index++;
            cstmt.setInt(index, event.eventID);
            index++;
            cstmt.setInt(index, event.procID);
            index++;
            cstmt.setInt(index, event.procHandle);
            index++;
            cstmt.setInt(index, event.eventState);
            index++;
            cstmt.setInt(index, event.tunnelID);
            index++;
            cstmt.setBigDecimal(index, serialcontext);
            
            result = cstmt.executeQuery();
            while(result.next())
            {
                serial = result.getBigDecimal(1);
            }
        }
        catch (SQLException e)
        {
            if (isPrintLog)
            {
                log.info("RELIEVENT_TRACE-->DB Error while Sending Event:{}", Integer.valueOf(event.eventID), e);
            }
            return null;
        }
        finally
        {
            releaseDBRes(conn, cstmt, result);
        }
        return serial;
    }

    /**
     * Lists the event IDs returned by t2ksp_GetAllEvents. A missing connection yields an empty
     * list but an SQL error yields null, so callers must handle both.
     */
    List<Integer> getAllEvent() 
    {
        List<Integer> eventList = new ArrayList<Integer>();
        Connection conn = DBPool.getInstance().getConnection();
        if(null == conn)
        {
            log.info("Get DB Connection Fail.");
            return eventList;
        }
        CallableStatement cstmt = null;
        ResultSet result = null;
        String procname = "t2ksp_GetAllEvents";
        try
        {
            cstmt = conn.prepareCall(procname);
            result = cstmt.executeQuery();
            while(result.next())
            {
                eventList.add(Integer.valueOf(result.getInt(1)));
            }
        }
        catch (SQLException e)
        {
            log.error("Get All Events Fail From DB.", e);
            return null;
        }
        finally
        {
            releaseDBRes(conn, cstmt, result);
        }
        return eventList;
    }

    /**
     * Calls ip_RestoreSubscribeEvent with this proxy's process ID and handle; failures are only
     * logged.
     */
    void restoreSubscribeEvent()
    {
        Connection conn = DBPool.getInstance().getConnection();
        if(null == conn)
        {
            log.info("Get DB Connection Fail.");
            return;
        }
        CallableStatement cstmt = null;
        String procname = "{call ip_RestoreSubscribeEvent(?,?)}";
        if (DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            procname = "{call MCDB.ip_RestoreSubscribeEvent(?,?)}";
        }
        
        try
        {
            cstmt = conn.prepareCall(procname);
            int index = 0;  
            index++;
            cstmt.setInt(index, procInfo.getProcID().charValue());
            index++;
            cstmt.setInt(index, procInfo.getProcHandle().charValue());
            cstmt.execute();
        }
        catch (SQLException e)
        {
            log.error("RestoreSubscribeEvent Fail From DB.", e);
            return;
        }
        finally
        {
            releaseDBRes(conn, cstmt, null);
        }  
        return;
    }
       
    /**
     * Any argument may be null. Closing goes result set, then statement, then connection, and a
     * failed close still closes the rest.
     */
    private void releaseDBRes(Connection conn, Statement stmt, ResultSet rs)
    {
        try (Connection c = conn; Statement s = stmt; ResultSet r = rs)
        {
            // Leaving the block closes them.
        }
        catch (SQLException e)
        {
            // Only the first failing close is caught here; closes that fail after it are attached
            // to it as suppressed exceptions.
            log.info("Close DB Connection Fail!", e);
            return;
        }
    }
    
    /**
     * Calls sp_CountEvent with process ID and event ID, only when the type is not ORACLE_DB;
     * errors are only logged.
     */
    @SuppressWarnings("unused")
    private void countEvent(DBEventRecord event)
    {
        if(DBConfiguration.ORACLE_DB == DBConfiguration.getInstance().getDbType())
        {
            return;
        }
        
        CallableStatement cstmt = null;
        Connection conn = DBPool.getInstance().getConnection();
        if(null == conn)
        {
            log.info("Get DB Connection Fail.");
            return;
        }
        String procname = "{? = call sp_CountEvent(?,?)}";
        try
        {
            cstmt = conn.prepareCall(procname);
            int index = 1;
            cstmt.registerOutParameter(index++, Types.INTEGER);
            cstmt.setInt(index++, event.procID);
            cstmt.setInt(index++, event.eventID);
            cstmt.execute(); 
        }
        catch (SQLException e)
        {
            log.info("RELIEVENT_TRACE-->DB Error while sp_CountEvent:" + event.eventID, e);
        }
        finally
        {
            releaseDBRes(conn, cstmt, null);
        }
        log.info("RELIEVENT_TRACE-->sp_CountEvent EventID:", Integer.valueOf(event.eventID));
    }    

}
