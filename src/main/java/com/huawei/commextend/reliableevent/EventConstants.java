/*
 * Holds the shared integer codes of the reliable-event package: interface command codes,
 * network-element states, handler return codes, event states and types, a retry limit and error
 * codes. Handler results are compared against EVENT_DEAL_SUCCEED, EVENT_DEAL_RETRY and
 * EVENT_DEAL_DISCARD, so these three must stay distinct.
 */
package com.huawei.commextend.reliableevent;

public class EventConstants
{

    //ReliableEvent接口事件码
    public static final int TECMDCODE_RELIABLE_EVENT = 0xB0000A;

    //GeneralEvent接口事件码
    public static final int TECMDCODE_GENERAL_EVENT = 0x3FFBAE;

    //直接发送事件
    public static final int DIRECT_SEND_EVENT = 0x0;

    /**
     * 无事件状态
     */
    public static final int EVENT_NO_STATE = 0;

    /**
     * 网元状态：0-正常，1-DM。
     */
    public static final int NESTATE_NORMAL = 0;

    /**
     * Together with NESTATE_NORMAL this gives the two network-element states, and any other value
     * matches neither.
     */
    public static final int NESTATE_DM = 1;

    /**
     * 事件处理后返回码：处理成功,业务处理完后返回0
     */
    public static final int EVENT_DEAL_SUCCEED = 0;

    /**
     * 事件处理后返回码：处理失败并重试,业务处理完后返回1
     */
    public static final int EVENT_DEAL_RETRY = 1;

    /**
     * 事件处理后返回码：丢弃,业务处理完后返回2
     */
    public static final int EVENT_DEAL_DISCARD = 2;

    /**
     * 最大可靠事件重试次数
     */
    public static final int MAX_EVENT_FAIL_RETRY_COUNT = 10;

    /**
     * This generic success code is 0, like EVENT_DEAL_SUCCEED, EVENT_NO_STATE and
     * EVENT_STATE_IDLE, so a comparison cannot tell these codes apart.
     */
    public static final int SUCCEED = 0;

    //ASN1编码失败
    public static final int ERR_ENCODE_ASN1MSG = 0x4101F009;

    //ASN1解码失败
    public static final int ERR_DECODE_ASN1MSG = 0x4101F00A;

    //发送可靠事件失败
    public static final int SEND_RELIABKE_EVENT_FAIL = 0x42000010;

    //事件状态空闲
    public static final int EVENT_STATE_IDLE = 0;

    //事件状态执行中
    public static final int EVENT_STATE_RUNNING = 1;

    //事件状态落数据库中处理
    public static final int EVENT_STATE_APPEND_EVENT = 2;

    //丢失事件
    public static final int RELIABLE_EVENT_LOST_EVENT_ID = 0x00011000 | 0x00001E;

    //重试失败提示
    public static final int TE_RELIEVENT_RELIABLE_EVENT_RETRY_FAILED = 0x00011000 | 0x00001F;

    //正常事件
    public static final int EVENT_TYPE_RELIABLE = 0;

    //不可靠事件
    public static final int EVENT_TYPE_UNRELIABLE = 1;
}
