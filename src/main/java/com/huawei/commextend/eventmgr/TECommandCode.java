/*
 * Defines event command codes; IMAP_CMDCODE_EVENTEX, 0xC002, is both listened for and sent by
 * EventUtil.
 */
package com.huawei.commextend.eventmgr;

public class TECommandCode
{
    //IMAP本地网通讯基地址
    public static final int IMAP_CMD_OTHER_BASE = 0xC000;
    
    //事件响应返回值
    public static final int IMAP_CMDCODE_EVENT = (IMAP_CMD_OTHER_BASE + 0x1);
    
    //事件响应返回值
    public static final int IMAP_CMDCODE_EVENTEX = (IMAP_CMD_OTHER_BASE + 0x2);
    
}
