/*
 * Keeps the mapping from network element IP to server ID in the database and tells the trap
 * dispatcher process about each change. Each list operation first writes its rows in one batch
 * through dbOperation and sends only if that write succeeds. sendMsg then passes a comma-separated
 * text payload asynchronously to the dispatcher's task module. The single-IP methods reject a null
 * or empty IP and wrap it in a one-element list before delegating. A transfer is a delete of the
 * IPs followed by a create with their new server IDs.
 */
package com.huawei.commextend.necoordinator;

import com.huawei.commextend.dbpool.DBPool;
import com.huawei.communicate.core.CommHandle;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class NETrapService{
    /** 通知TrapDispatcher有Trap网元添加 */
    public final static int FRAMECMDCODE_NOTIFYTRAPDISPNEADD = 4193183;

    /** 通知TrapDispatcher有Trap网元删除 */
    public final static int FRAMECMDCODE_NOTIFYTRAPDISPNEDELETE = 4193184;

    /** TrapDispatcher的ProcID */
    public final static char TRAP_DISPATCHER_PID = 0xb185;

    /** TrapDispatcher的任务管理模块ID */
    public final static byte TASKMGR_ID_U2K = (byte) 0xc8;

    private static Logger log = LoggerFactory.getLogger(NETrapService.class);

    private NETrapService(){
    };

    /**
     * 通知trap事务有网元转移到当前的服务器
     * 
     * @param pNEIP - 网元管理IP
     * @param iServerID - 服务ID
     * @return 是否成功
     */
    public static boolean notifyNETransfer(String pNEIP, int iServerID){
        // A null or empty IP returns false without touching the database or sending a message.
        if(null == pNEIP || 0 == pNEIP.length()){
            log.error("[CTrapServer::notifyNETransfer] pNEIP is NULL, return.");
            return false;
        }

        List<NEIP2ServerID> lstTrapServer = new ArrayList<NEIP2ServerID>();
        lstTrapServer.add(new NEIP2ServerID(pNEIP, iServerID));
        return notifyNETransfer(lstTrapServer);
    }

    /**
     * 通知trap事务有网元转移到当前的服务器(用于一次性写入大量数据的情况)
     * 
     * @param lstTrapServer - 待通知网元列表
     * @return 是否成功
     */
    public static boolean notifyNETransfer(List<NEIP2ServerID> lstTrapServer){
        /*在数据库中更新和写入这些数据, 再通知TrapDispatcher*/
        List<NEIP2ServerID> delList = new ArrayList<NEIP2ServerID>();
        // Delete entries copy only the IP, with server ID 0. This method has no null or empty
        // check: a null list throws NullPointerException here. An empty list makes both calls
        // below log an error and return false.
        for(NEIP2ServerID optObject : lstTrapServer){
            delList.add(new NEIP2ServerID(optObject.strNEIP,0));
        }
       
        // Delete runs before create so the old rows for these IPs are removed first. True is
        // returned only when both succeed.
        boolean bDelete = notifyNEDelete(delList);
        // notifyNECreated is the left operand, so it always runs, even when the delete has already
        // failed.
        return notifyNECreated(lstTrapServer) && bDelete;
    }

    /**
     * 通知trap事务有网元需要删除的数据,用于处理网络切换的数据处理
     * 
     * @param pNEIP - 网元管理IP
     * @return 是否成功
     */
    public static boolean notifyNEDelete(String pNEIP){

        if(null == pNEIP || pNEIP.isEmpty()){
            log.error("[CTrapServer::notifyNEDelete] pNEIP is NULL, return.");
            return false;
        }
        List<NEIP2ServerID> lstTrapServer = new ArrayList<NEIP2ServerID>();
        lstTrapServer.add(new NEIP2ServerID(pNEIP, 0));

        return notifyNEDelete(lstTrapServer);
    }

    /**
     * 通知trap事务有网元需要删除的数据,用于处理网络切换的数据处理(用于一次性写入大量数据的情况)
     * 
     * @param lstTrapServer - 待通知网元列表
     * @return 是否成功
     */
    public static boolean notifyNEDelete(List<NEIP2ServerID> lstTrapServer){
        // Rejecting an empty list here also keeps the trailing-comma removal below from running on
        // an empty builder.
        if(null == lstTrapServer || lstTrapServer.isEmpty()){
            log.error("lstTrapServer is NULL, return.");
            return false;
        }
        log.info("delete ne list is" + lstTrapServer);
        // The message is sent only after the database write succeeds.
        if(!dbOperation(lstTrapServer, SQLAssistant.DEL_OPT)){
            return false;
        }
        // For IPs a and b the loop yields "a,b," and deleteCharAt drops the final comma, so "a,b"
        // is sent.
        StringBuilder strBuild = new StringBuilder();
        for(NEIP2ServerID id : lstTrapServer){
            strBuild.append(id.strNEIP).append(',');
        }
        strBuild.deleteCharAt(strBuild.length()-1);
        return sendMsg(FRAMECMDCODE_NOTIFYTRAPDISPNEDELETE, strBuild.toString());
    }

    /**
     * 通知trap事务有网元创建的数据
     * 
     * @param pNEIP - 网元管理IP
     * @param iServerID - 服务ID
     * @return 是否成功
     */
    public static boolean notifyNECreated(String pNEIP, int iServerID){
        if(null == pNEIP || pNEIP.isEmpty()){
            log.error("[CTrapServer::NotifyNECreated] pNEIP is NULL, return.");
            return false;
        }

        List<NEIP2ServerID> lstTrapServer = new ArrayList<NEIP2ServerID>();
        lstTrapServer.add(new NEIP2ServerID(pNEIP, iServerID));
        return notifyNECreated(lstTrapServer);
    }

    /**
     * 通知trap事务有网元创建的数据(用于一次性写入大量数据的情况)
     * 
     * @param lstTrapServer - 待通知网元列表
     * @return 是否成功
     */
    public static boolean notifyNECreated(List<NEIP2ServerID> lstTrapServer){
        if(null == lstTrapServer || lstTrapServer.isEmpty()){
            log.error("lstTrapServer is NULL, return.");
            return false;
        }
        log.info("create ne is " + lstTrapServer);
        if(!dbOperation(lstTrapServer, SQLAssistant.INSERT_OPT)){
            return false;
        }

        // IP and server ID alternate: entries (a, 1) and (b, 2) give "a,1,b,2" once the trailing
        // comma is dropped.
        StringBuilder strBuild = new StringBuilder();
        for(NEIP2ServerID id : lstTrapServer){
            strBuild.append(id.strNEIP).append(',').append(id.iServerID)
                .append(',');
        }
        strBuild.deleteCharAt(strBuild.length()-1);
        return sendMsg(FRAMECMDCODE_NOTIFYTRAPDISPNEADD, strBuild.toString());
    }

    /**
     * 数据库操作（写入或者删除），一次性处理多条数据
     * 
     * @param lstTrapServer - 待通知网元列表
     * @param opType - 操作类型，1删除, 0写入
     * @return 操作成功则返回TRUE，否则返回FALSE
     */
    private static synchronized boolean dbOperation(
            List<NEIP2ServerID> lstTrapServer, int opType){
        // The public callers already reject empty lists. The class lock means batches from
        // concurrent callers are written one at a time.
        if(lstTrapServer.size() <= 0){
            return false;
        }
        Connection conn = DBPool.getInstance().getConnection();
        PreparedStatement stmt = null;
        try{
            String sqlStr = SQLAssistant.getSql(opType);
            stmt = conn.prepareStatement(sqlStr);
            // With autocommit off, all rows of the batch commit together or, on SQLException, are
            // rolled back together.
            conn.setAutoCommit(false);

            for(NEIP2ServerID optObject : lstTrapServer){
                SQLAssistant.setStmtPara(stmt, optObject, opType);
                stmt.addBatch();
            }
            stmt.executeBatch();
            conn.commit();
            conn.setAutoCommit(true);
        }
        catch(SQLException e){
            // Any SQLException from preparing, binding, executing or committing lands here; a
            // rollback failure is only logged and false is still returned.
            log.error("dbOperation fail, opType = " + opType, e);
            try{
                conn.rollback();
            }
            catch(SQLException e1){
                log.info("DataBase Rollback fail", e1);
            }
            return false;
        }
        finally{
            // Runs on success and failure alike; a close error is logged but does not change the
            // returned value.
            try{
                if(null != stmt){
                    stmt.close();
                }

                if(null != conn){
                    conn.close();
                }
            }
            catch(SQLException e1){
                log.error("Close DB Connection Fail!", e1);
            }
        }
        return true;
    }

    /**
     * 发送消息到指定进程
     * 
     * @param ulCmdCode - 消息码命令字
     * @param sendMsgStr - 消息内容
     * @return 是否发送成功的结果
     */
    private static boolean sendMsg(int ulCmdCode, String sendMsgStr){

        // The header is built for the dispatcher's process ID, and its receiver module is then set
        // to the task manager module.
        ProcessInfo pTrap = new ProcessInfo();
        pTrap.setProcID(TRAP_DISPATCHER_PID);

        MSGHead msgHead = MSGHeadBuilder.buildMSGHead(ulCmdCode, pTrap);
        /** 任务管理进程 */
        msgHead.receiverModule = TASKMGR_ID_U2K;

        // The payload is the text in the platform default charset, with no terminator added.
        byte[] pBuf = sendMsgStr.getBytes();
        MSGPacketExt packetExt = new MSGPacketExt(msgHead, pBuf);
        CommHandle commHandle = (CommHandle) MsgProxy.getCommService(Configuration.getInstance()
                .getDefaultProcessInfo()); 
        // An exception from the asynchronous send is logged with the payload and returned as
        // false; otherwise true is returned without waiting for delivery.
        try{
            commHandle.sendAsyncMessage(packetExt, null);
        }
        catch(Exception e){
            log.error("sendEventMsg fail " + sendMsgStr, e);
            return false;
        }
        return true;
    }

}
