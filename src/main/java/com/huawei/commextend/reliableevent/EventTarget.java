/*
 * Plain holder of the receiver of a reliable event: the receiving process ID and handle and the
 * task manager ID, along with the event's state and type.
 */
package com.huawei.commextend.reliableevent;

class EventTarget
{

    //可靠事件接收Target
    char recvProcID;

    char recvProcHandle;

    int recvTaskMgrID;

    //事件状态
    int eventState;

    //事件类型 ：可靠0非可靠1
    int eventType;

    public EventTarget(char recvProcID, char recvProcHandle, int recvTaskMgrID, int eventState, int eventType)
    {
        this.recvProcID = recvProcID;
        this.recvProcHandle = recvProcHandle;
        this.recvTaskMgrID = recvTaskMgrID;
        this.eventState = eventState;
        this.eventType = eventType;
    }
}
