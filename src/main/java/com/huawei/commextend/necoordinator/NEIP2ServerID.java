/*
 * Pairs a network element IP string with a server ID. NETrapService builds these for its database
 * batches and dispatcher messages, and toString formats one for its log lines.
 */
package com.huawei.commextend.necoordinator;

/*****************************************************************************
 * <p>
 * Comments ： IP地址与ServerID相关联的内部类
 * </p>
 * 
 *****************************************************************************/
public class NEIP2ServerID{

    public String strNEIP = null;

    public int iServerID = 0;

    public NEIP2ServerID(String strNEIP, int iServerID){
        this.strNEIP = strNEIP;
        this.iServerID = iServerID;
    }

    public NEIP2ServerID(){
    }

    public String toString(){
        return "(strNEIP = " + strNEIP + " iServerID = " + iServerID + ")";
    }

}
