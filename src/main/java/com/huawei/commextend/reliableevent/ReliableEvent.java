/*
 * Carries one event to send: its ID, its content as an FStruct, and a tunnel ID, held in public
 * fields that default to 0, null and 0.
 */
package com.huawei.commextend.reliableevent;

import net.commustru.fstru.FStruct;

public class ReliableEvent
{
	public int eventID = 0;
	/* 事件内容 */
	public FStruct eventContext = null;
	/* 通道ID */
	public int tunnelID = 0;
	
	// 构造函数
    public ReliableEvent()
    {
    	
    }

    // 构造函数
	public ReliableEvent(int eventID, FStruct eventContext)
	{
        this.eventID = eventID;
        this.eventContext = eventContext;

	}
	
	// 构造函数
	public ReliableEvent(int eventID, FStruct eventContext, int tunnelID)
	{
        this.eventID = eventID;
        this.eventContext = eventContext;
        this.tunnelID = tunnelID;
	}
}
