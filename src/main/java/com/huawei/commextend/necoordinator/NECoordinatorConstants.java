/*
 * Groups the integer command codes, stored-procedure status codes and receiver addressing values
 * used when building coordination messages. NECoordinatorService takes its message codes and its
 * receiver process and module from here.
 */
package com.huawei.commextend.necoordinator;

/*****************************************************************************
 * <p>
 * Comments ： NECoordinator协调机制中使用的参数定义类，定义了NECoordinator协调机制中需要使用到的消息码，协议常量等.
 * </p>
 * 
 *****************************************************************************/
class NECoordinatorConstants{

    /**
     * NECoordinator协调机制中使用的命令定义的静态类.
     */
    static class CmdCode{
        /** 网元的归属改变时通知新的网管服务更新内存数据的消息码 ----MC1 */
        static final int NOTIFY_NEMGR_TRANS_NE = 1134594;

        /** 网管服务在启动时通知NECoordinator协调服务的消息码 ---MC3 */
        static final int NOTIFY_NEMGR_STARTUP = 2256900;

        /** 添加网元的配置数据时,通知发布到NECoordinator服务的消息码 ---MC4 */
        static final int NOTIFY_NEMGR_ADD_NE = 2256903;

        /** 删除网元的配置数据时,通知发布到NECoordinator服务的消息码 ---MC5 */
        static final int NOTIFY_NEMGR_DEL_NE = 2256904;

    }

    /**
     * SP调用时，使用的状态码
     */
    static class ErrorCode{

        /**
         * Success status of a stored-procedure call; the database and lock-timeout errors below
         * are distinct nonzero codes.
         */
        static final int SUCCEED = 0;

        
        /** 数据库操作异常 */
        static final int ERR_DATABASE_ERROR = 1090646291;

        /** 超时异常 */
        static final int ERR_LOCK_TIMEOUT = 1090646293;        

        
    }
    
    
    /**
     * NECoordinator使用的协议常量值定义
     */
    static class ProcessDefine{
        /** 网管侧NECoordinator的进程PID */
        public static final char U2KRECPROCID = 0x0bb9;

        /** 网管侧NECoordinator的进程ModuleID */
        public static final byte RECEIVERMODULEID = 0x00;

    }
    
    

}
