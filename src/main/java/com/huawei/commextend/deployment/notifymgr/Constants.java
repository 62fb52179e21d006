/*
 * Action strings naming the stages of a deployment change, plus the command code under which
 * NotifyMgr registers its receiver. Each kind of change has a begin action and a finish action:
 * subsystem add, delete and update; node add and delete; and instance add, delete and move.
 */
package com.huawei.commextend.deployment.notifymgr;

/**
 * 业务部署信息常量
 * 
 */
public class Constants
{
    /**
     * Handlers compare the decoded action bytes against these strings, so both sender and receiver
     * must use the same spellings.
     */
    public static final String ACTION_BEGIN_TO_ADD_SUBSYSTEM = "BEGIN_TO_ADD_SUBSYSTEM";
    public static final String ACTION_FINISH_ADD_SUBSYSTEM = "FINISH_ADD_SUBSYSTEM";
    
    public static final String ACTION_BEGIN_TO_DEL_SUBSYSTEM = "BEGIN_TO_DEL_SUBSYSTEM";
    public static final String ACTION_FINISH_DEL_SUBSYSTEM = "FINISH_DEL_SUBSYSTEM";
    
    public static final String ACTION_BEGIN_TO_UPDATE_SUBSYSTEM = "BEGIN_TO_UPDATE_SUBSYSTEM";
    public static final String ACTION_FINIHS_UPDATE_SUBSYSTEM = "FINIHS_UPDATE_SUBSYSTEM";
    
    public static final String ACTION_BEGIN_TO_ADD_NODE = "BEGIN_TO_ADD_NODE";
    public static final String ACTION_FINISH_ADD_NODE = "FINISH_ADD_NODE";
    
    public static final String ACTION_BEGIN_TO_DEL_NODE = "BEGIN_TO_DEL_NODE";
    public static final String ACTION_FINISH_DEL_NODE = "FINISH_DEL_NODE";
    
    public static final String ACTION_BEGIN_TO_ADD_INSTANCE = "BEGIN_TO_ADD_INSTANCE";
    public static final String ACTION_FINISH_ADD_INSTANCE = "FINISH_ADD_INSTANCE";
    
    public static final String ACTION_BEGIN_TO_DEL_INSTANCE = "BEGIN_TO_DEL_INSTANCE";
    public static final String ACTION_FINISH_DEL_INSTANCE = "FINISH_DEL_INSTANCE";
	
    /**
     * The move pair covers moving an instance, which is when a notification carries both a source
     * and a target address.
     */
    public static final String ACTION_BEGIN_TO_MOV_INSTANCE = "BEGIN_TO_MOV_INSTANCE";
    public static final String ACTION_FINISH_MOV_INSTANCE = "FINISH_MOV_INSTANCE";
    
    /**
     * 部署变更通知消息的命令码，NotifyMsgReceiver在本进程上接收
     */
    public static final int CMDCODE_DEPLOYMENT_NOTIFY = 4193202;
}
