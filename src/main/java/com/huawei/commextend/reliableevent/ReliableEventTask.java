/*
 * Entry points for the two broadcast message kinds: each forwards the decoded message to the proxy
 * of the receiving process, together with the ID of the task manager that took it.
 */
package com.huawei.commextend.reliableevent;

import com.huawei.commextend.reliableevent.asn.AsnGeneralEvent;
import com.huawei.commextend.reliableevent.asn.AsnRelaiableEvent;
import com.huawei.commextend.taskmgr.Task;
import com.huawei.commextend.taskmgr.TaskDes;

/**
 * 可靠事件的Task类，用于在消息缓存中添加对来自其他进程的可靠事件的接收
 */
public class ReliableEventTask {
	@TaskDes(taskmgrID = 0, cmdCode = EventConstants.TECMDCODE_GENERAL_EVENT)
	public void onReceiveGeneralEvent(AsnGeneralEvent pReq, Task task) {
		ReliableEventProxy.getInstance(task.getTaskMgr().getProdInfo()).onReceiveGeneralEvent(pReq, task.getTaskMgr().getTaskMgrID());
	}

	/**
	 * 可靠事件的消息项
	 */
	@TaskDes(taskmgrID = 0, cmdCode = EventConstants.TECMDCODE_RELIABLE_EVENT)
	public void onReceiveReliableEvent(AsnRelaiableEvent pReq, Task task) {
		// getInstance creates the proxy if this process does not have one yet.
		ReliableEventProxy.getInstance(task.getTaskMgr().getProdInfo()).onReceiveReliableEvent(pReq, task.getTaskMgr().getTaskMgrID());
	}
}
