/*
 * Routes events published by this process to their subscribers, and hands events arriving from
 * other processes to local handlers. Subscriptions are read from the database into two per-event
 * target lists, one reliable and one general. A general event is broadcast with its content
 * straight away. A reliable event is stored first, and only a notification carrying its serial is
 * broadcast. On a notification or a two-minute timer, a receiver reads its pending records per
 * task manager and dispatches each one until it succeeds or reaches the retry limit. One instance
 * exists per ProcessInfo, and reliable receipt can be paused process-wide with a reference count,
 * or by tunnel or event ID.
 */
package com.huawei.commextend.reliableevent;

import com.huawei.commextend.deployment.notifymgr.Constants;
import com.huawei.commextend.deployment.notifymgr.NotifyHandler;
import com.huawei.commextend.deployment.notifymgr.NotifyMgr;
import com.huawei.commextend.deployment.notifymgr.asn.QAsnDeploymentNotify;
import com.huawei.commextend.reliableevent.asn.AsnGeneralEvent;
import com.huawei.commextend.reliableevent.asn.AsnRelaiableEvent;
import com.huawei.commextend.taskmgr.TaskDispatcherMgr;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;
import com.huawei.communicate.util.asn.AsnCoder;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.commustru.fstru.FStruException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReliableEventProxy implements NotifyHandler
{
	/**
	 * Two minutes in milliseconds (120000), used as both the first delay and the period of the
	 * sync timer.
	 */
	private static final int SYN_TIME = 1000 * 60 * 2;

	private static Logger log = LoggerFactory.getLogger(ReliableEventProxy.class);

	/**
	 * Maps an event ID to its subscribed targets whose events are stored in the database before a
	 * notification is broadcast; filled by initSubscribEvents.
	 */
	private Map<Integer, List<EventTarget>> subscibeReliableEventMap = new Hashtable<Integer, List<EventTarget>>();
	/**
	 * Maps an event ID to the targets that get the serialized event content in a broadcast, with
	 * nothing stored.
	 */
	private Map<Integer, List<EventTarget>> subscibeEventMap = new Hashtable<Integer, List<EventTarget>>();
	/**
	 * Maps a task manager ID to the reliable event IDs whose targets are this process; its keys
	 * decide which task managers get a state entry and a sync pass.
	 */
	private Map<Integer, List<Integer>> filterEvents = new Hashtable<Integer, List<Integer>>();

	/* 防止由于消息没来得及处理，定时器又触发，保证不漏发消息 */
	private Map<Integer, Integer> taskMgrState = new Hashtable<Integer, Integer>(); /*
																					 * 记录taskmgr处理或是没处理消息的状态，
																					 * 0=ok 1=progress
																					 * 2=again
																					 */

	/* 进程暂停接收消息时指定的不接收消息的通道ID列表 */
	private Set<Integer> setBlockTunnelID = new HashSet<Integer>();

	/* 进程暂停接收消息时指定的不接收消息的事件ID列表 */
	private Set<Integer> blockEventIDSet = new HashSet<Integer>();

	/* 已注册的事件状态获取器 */
	private Set<EventStateReg> stateRegSet = new HashSet<EventStateReg>();

	private boolean bInterrupt = false; /* 是否暂停了可靠事件的接收 */
	private int iItrCount = 0; /* 暂停可靠事件接收操作的引用计数 */

	private ProcessInfo procInfo = null;

	private ReliableDBRWProxy dbrwProxy = null;

	private Timer synTimer = null;

	/**
	 * Keyed by ProcessInfo through its equals and hashCode, and guarded by the class lock.
	 */
	private static Map<ProcessInfo, ReliableEventProxy> cache = new HashMap<ProcessInfo, ReliableEventProxy>();

	private ReliableEventProxy(ProcessInfo info)
	{
		procInfo = info;
		bInterrupt = false;
		iItrCount = 0;
		// The database proxy must exist before init, which reads the subscriptions through it.
		dbrwProxy = ReliableDBRWProxy.getInstance(info);
		init();
	}

	public static synchronized ReliableEventProxy getInstance(ProcessInfo info)
	{
		// Lookup and creation share the class lock, so two callers for the same info get one
		// proxy; construction, with its database reads and timer start, runs inside that lock.
		if (cache.keySet().contains(info))
		{
			return cache.get(info);
		}
		ReliableEventProxy proxy = new ReliableEventProxy(info);
		cache.put(info, proxy);
		return proxy;
	}

	/**
	 * 进程结束时销毁Proxy
	 */
	public static void removeEventProxy(ProcessInfo info)
	{
		ReliableEventProxy proxy;
		synchronized (ReliableEventProxy.class)
		{
			// Only the removal is locked; the cleanup below runs outside the lock, and a later
			// getInstance for the same info builds a fresh proxy.
			proxy = cache.remove(info);
		}
		if (null != proxy)
		{
			NotifyMgr.unRegisterNotifyListener(proxy);
			if (null != proxy.synTimer)
			{
				// Stops future sync passes; a pass already running is not interrupted.
				proxy.synTimer.cancel();
			}

			proxy.subscibeEventMap.clear();
			proxy.subscibeReliableEventMap.clear();
			proxy.setBlockTunnelID.clear();
			proxy.blockEventIDSet.clear();
			proxy.stateRegSet.clear();
			proxy.filterEvents.clear();
			proxy.taskMgrState.clear();
		}
	}

	/**
	 * 事件初始化
	 */
	private void init()
	{
		dbrwProxy.restoreSubscribeEvent();
		if (!initSubscribEvents())
		{
			log.info("RELIEVENT_TRACE--> Iinit SubscribEvents fail!!\n");
			return;
		}

		// From here, deployment notifications reach handleNotify, which may call reload.
		NotifyMgr.registerNotifyListener(this);

		/* 注册 */
		register();

		/* 2分钟扫一次事件 */
		setTimerTask();
	}

	/**
	 * Rebuilds the subscription maps, but does not register the task class again or start another
	 * timer. Existing taskMgrState entries are kept, so a pass in progress keeps its state.
	 */
	public void reload()
	{
		initSubscribEvents();
		// A task manager new to this process gets its idle state, as register() gives at init.
		for (Integer taskMgrID : filterEvents.keySet())
		{
			taskMgrState.putIfAbsent(taskMgrID, EventConstants.EVENT_STATE_IDLE);
		}
	}

	/**
	 * 在DB中获取Subscrib的信息
	 */
	private synchronized boolean initSubscribEvents()
	{
		// Clearing and refilling under this object's lock means removed subscriptions disappear on
		// reload.
		subscibeReliableEventMap.clear();
		subscibeEventMap.clear();
		filterEvents.clear();

		dbrwProxy.getAllSubscribEventInfos(subscibeReliableEventMap, subscibeEventMap);

		/* 记录本进程订阅需要定时去扫描数据库的事件列表 */
		Set<Entry<Integer, List<EventTarget>>> eventsSet = subscibeReliableEventMap.entrySet();

		for (Entry<Integer, List<EventTarget>> event : eventsSet)
		{
			/* 对一个事件节点下所有的Target进行判断 */
			for (EventTarget itTarget : event.getValue())
			{
				/* 对于订阅事件的目标是本进程时才加入，后面注册定时器 */
				if (itTarget.recvProcID == procInfo.getProcID() && (itTarget.recvProcHandle == procInfo.getProcHandle() || '\0' == itTarget.recvProcHandle))
				{
					// A target matches when its process ID equals ours and its handle equals ours
					// or is '\0'. Example: event 100 with local targets on task managers 3 and 5
					// gives {3:[100], 5:[100]}. Two targets on one task manager list the event
					// twice.
					if (!filterEvents.containsKey(itTarget.recvTaskMgrID))
					{
						filterEvents.put(itTarget.recvTaskMgrID, new ArrayList<Integer>());
					}
					filterEvents.get(itTarget.recvTaskMgrID).add(event.getKey());
				}
			}
		}
		return true;
	}

	private void register()
	{
		Set<Entry<Integer, List<Integer>>> filterEventsSet = filterEvents.entrySet();
		// Registers ReliableEventTask, whose annotated methods receive the two broadcast message
		// kinds.
		TaskDispatcherMgr.getInstance(procInfo).registerTask(ReliableEventTask.class);
		for (Entry<Integer, List<Integer>> entry : filterEventsSet)
		{
			// Every task manager starts idle; onReceiveReliableEvent ignores any task manager
			// without an entry here.
			taskMgrState.put(entry.getKey(), EventConstants.EVENT_STATE_IDLE);
		}
	}

	/**
	 * 可靠事件发送
	 */
	public int send(ReliableEvent event)
	{
		// A null event or null context yields the failure code, with nothing stored or sent.
		if (null != event && null != event.eventContext)
		{
			int evtState = getEventState(event);
			return sendImpl(event, evtState);
		}
		else
		{
			log.info("Send Event is Null!");
			return EventConstants.SEND_RELIABKE_EVENT_FAIL;
		}
	}

	/**
	 * 订阅事件，只有订阅后才能收到事件
	 * 
	 * @param eventhandler: 用于分发事件
	 * @param eventId: 事件Id
	 */
	public int subscribeEvent(ReliableEventHandler eventhandler, int eventId, int taskmgrid)
	{
		// Registers the handler with EventManager, whose directEvent is what both receive paths
		// call to dispatch by event ID.
		return EventManager.getInstance().subscibeEvent(eventId, eventhandler);
	}

	/**
	 * 退订事件
	 */
	public int unsubscibeEvent(ReliableEventHandler eventhandler, int eventId)
	{
		return EventManager.getInstance().unsubscibeEvent(eventId, eventhandler);
	}

	/**
	 * 注册事件状态获取器，发送时各获取器的状态按位合并
	 */
	public void registerEventState(EventStateReg pState)
	{
		// Kept in a HashSet, so registering the same object twice has no further effect.
		stateRegSet.add(pState);
	}

	public void unRegisterEventState(EventStateReg pState)
	{
		stateRegSet.remove(pState);
	}

	/**
	 * Merges all registered states with bitwise OR: registries returning 1 and 4 give 5, and no
	 * registries give 0.
	 */
	private int getEventState(ReliableEvent event)
	{
		int evtState = 0;
		int tmpState = 0;
		for (EventStateReg itrStateReg : stateRegSet)
		{
			tmpState = itrStateReg.getEventState(event.eventID, event.eventContext);
			evtState = evtState | tmpState;
		}
		return evtState;
	}
	/**
	 * 对事件的处理
	 */

	private int sendImpl(ReliableEvent event, int evtState)
	{
		List<EventTarget> reliableSubList;
		List<EventTarget> unReliableSubList;
		// Read under the lock of initSubscribEvents, so a reload never shows the maps empty.
		synchronized (this)
		{
			reliableSubList = subscibeReliableEventMap.get(event.eventID);
			unReliableSubList = subscibeEventMap.get(event.eventID);
		}

		/* 可靠事件和非可靠事件的发送逻辑完全独立 */
		sendGeneralEvent(event, evtState, unReliableSubList);
		// The general send runs first and its outcome is only logged, so the caller sees only the
		// reliable result.
		return sendReliableEvent(event, evtState, reliableSubList);
	}

	private void sendGeneralEvent(ReliableEvent event, int evtState, List<EventTarget> unReliableSubList)
	{
		if (null != unReliableSubList && !unReliableSubList.isEmpty())
		{
			// The content is serialized once and the same message is reused for every target.
			AsnGeneralEvent generalEvent = new AsnGeneralEvent();
			try
			{
				generalEvent.eventContent = AsnCoder.serialize(event.eventContext);
			}
			catch (FStruException e)
			{
				log.error("Encode eventContext fail,EventID=" + event.eventID, e);
				return;
			}
			generalEvent.eventID = BigInteger.valueOf(event.eventID);
			generalEvent.eventState = BigInteger.valueOf(evtState);
			generalEvent.tunnelID = BigInteger.valueOf(event.tunnelID);
			ProcessInfo targetProcInfo;
			for (int i = 0, size = unReliableSubList.size(); i < size; i++)
			{
				EventTarget eventTarget = unReliableSubList.get(i);
				// General events are filtered per target, so each target is checked on its own
				// before the broadcast.
				if (checkEventNeedSend(event.eventID, evtState, eventTarget))
				{
					// The destination is built from the target's process ID and handle; the task
					// manager ID is narrowed to a byte for the message head.
					targetProcInfo = new ProcessInfo(Character.valueOf(eventTarget.recvProcID), Character.valueOf(eventTarget.recvProcHandle));
					/* 增加发送广播到目标CUSM上 */
					MSGHead msgHead = MSGHeadBuilder.buildMSGHead(EventConstants.TECMDCODE_GENERAL_EVENT, targetProcInfo, (byte) eventTarget.recvTaskMgrID, '\0');
					int result = MsgProxy.getProxyService(this.procInfo).sendBroadcastMessage(msgHead, generalEvent);
					log.info("Send general event, eventid=" + event.eventID + ",procInfo=" + targetProcInfo + ",result=" + result);
				}
			}
		}
		else
		{
			log.info("No Process subscribt unreliable event, eventID=" + event.eventID);
		}
	}

	private int sendReliableEvent(ReliableEvent event, int evtState, List<EventTarget> reliableSubList)
	{

		if (null != reliableSubList && !reliableSubList.isEmpty())
		{
			// The record is stored once if at least one target passes the state check.
			if (!checkEventNeedSend(event.eventID, evtState, reliableSubList))
			{
				log.info("RELIEVENT_TRACE-->not need send, because event is not registried or state is not matchable. eventid=" + event.eventID + ", evtState=" + evtState);
				// Returns 0, the same as a successful send.
				return 0;
			}

			/* 存数据库 */
			DBEventRecord sendRecord = new DBEventRecord();
			sendRecord.eventID = event.eventID;
			sendRecord.procID = procInfo.getProcID();
			sendRecord.procHandle = procInfo.getProcHandle();
			try
			{
				sendRecord.eventContext = AsnCoder.serialize(event.eventContext);
			}
			catch (Exception e)
			{
				log.error("New Blob Fail,EventID:" + event.eventID, e);
				return EventConstants.SEND_RELIABKE_EVENT_FAIL;
			}
			sendRecord.tunnelID = event.tunnelID;
			sendRecord.eventState = evtState;
			// sendEvent returns the record's serial; null means storing failed, and then no
			// notification is broadcast.
			BigDecimal serial = dbrwProxy.sendEvent(sendRecord);
			if (null == serial)
			{
				log.info("DBOperater Failed in ReliableEventProxy::Send.EventID = " + event.eventID);
				return EventConstants.SEND_RELIABKE_EVENT_FAIL;
			}

			log.info("RELIEVENT_TRACE-->Send Event: " + event.eventID + ", eventState:" + evtState + ", contexLength = " + sendRecord.eventContext.length + ", serial = " + serial);

			// 找到对订阅该事件的对象，发送通知消息过去
			int size = reliableSubList.size();
			for (int i = 0; i < size; i++)
			{
				EventTarget target = reliableSubList.get(i);
				AsnRelaiableEvent asnevent = new AsnRelaiableEvent();
				asnevent.eventID = event.eventID;
				// The serial goes as the bytes of its decimal text; for example, serial 42 is sent
				// as "42".
				asnevent.serial = String.valueOf(serial).getBytes();
				ProcessInfo targetProcInfo = new ProcessInfo(Character.valueOf(target.recvProcID), Character.valueOf(target.recvProcHandle));
				/* 增加发送广播到目标CUSM上 */
				MSGHead msgHead = MSGHeadBuilder.buildMSGHead(EventConstants.TECMDCODE_RELIABLE_EVENT, targetProcInfo, (byte) target.recvTaskMgrID, '\0');
				// Send results are not checked here; the stored record is still read by the
				// receiver's next sync pass.
				MsgProxy.getProxyService(this.procInfo).sendBroadcastMessage(msgHead, asnevent);

			}
			return 0;
		}
		else
		{
			log.info("No Process subscribt reliable event, eventID=" + event.eventID);
			return 0;
		}
	}

	/**
	 * 判断是否需要发送[补给EventState的本地注册表]
	 * 
	 * @param reliableSubList列表中是否有匹配的消息
	 */
	private boolean checkEventNeedSend(int eventID, int evtState, List<EventTarget> reliableSubList)
	{
		// Returns true on the first target that passes, and false for an empty list.
		for (EventTarget target : reliableSubList)
		{
			if (checkEventNeedSend(eventID, evtState, target))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否需要发送[补给EventState的本地注册表]
	 */
	private boolean checkEventNeedSend(int eventID, int evtState, EventTarget eventTarget)
	{
		// The two events below skip the state filter and always pass.
		if (EventConstants.RELIABLE_EVENT_LOST_EVENT_ID == eventID || EventConstants.TE_RELIEVENT_RELIABLE_EVENT_RETRY_FAILED == eventID)
		{
			/* 这两个事件不做状态限制 */
			log.info("RELIEVENT_TRACE-->[CheckEventNeedSend] eventid=" + eventID + ", evtstate=" + evtState);
			return true;
		}
		else
		{
			/* 事件只订阅到进程 */
			int targetState = eventTarget.eventState;
			/* 这里相等表示不过滤 */
			if (((targetState & 0x10) == 0) && (0 == evtState || ((evtState & (targetState | 8)) != 0)))
			{// 如果订阅的时候没有任何状态信息或者本地的状态信息在订阅的状态信息内时才发送相应事件

				// Reached when the target state lacks bit 0x10 and evtState is 0 or shares a bit
				// with targetState|8. Example: with targetState 2 and evtState 4, 4&10 is 0, so
				// the event is filtered; with evtState 8, 8&10 is 8, so it is sent.
				return true;
			}
			else
			{
				log.info("CheckEventNeedSend is false:" + "eventid=" + eventID + ", evtstate=" + evtState + ",recvProcID=" + (int) eventTarget.recvProcID + ",recvProcHandle=" + (int) eventTarget.recvProcHandle
						+ ",recvTaskMgrID=" + eventTarget.recvTaskMgrID);
			}
		}
		return false;
	}

	/**
	 * task收到消息时把消息交给本类，本类分发给本进程中各个handle处理
	 */
	@SuppressWarnings("static-access")
	void onReceiveGeneralEvent(AsnGeneralEvent pReq, int taskMgrID)
	{
		// General events skip the pause flag and the block sets and go straight to local handlers,
		// with nothing read from the database.
		int eventID = pReq.eventID.intValue();
		int tunnelID = pReq.tunnelID.intValue();
		int eventState = pReq.eventState.intValue();
		byte[] context = pReq.eventContent;
		log.info("ReceiveEvent,eventID=" + eventID + ",taskMgrID=" + taskMgrID + ",tunnelID=" + tunnelID + ",eventState=" + eventState + ",context.len=" + context.length);
		ReliableEventParam eventParam = new ReliableEventParam(context, context.length, tunnelID, eventState);
		EventManager.getInstance().directEvent(eventID, eventParam);
	}

	/**
	 * task收到消息时把消息交给本类，本类分发给本进程中各个handle处理
	 */
	@SuppressWarnings("static-access")
	void onReceiveReliableEvent(AsnRelaiableEvent pReq, int taskMgrID)
	{
		// The request's content is not read; a notification only starts a database read, which is
		// why syncEvents can pass an empty serial.
		log.info("ReceiveReliableEvent,taskMgrID is " + taskMgrID);

		/* 先检查是否注册,有可能订阅了但是在另一个TASKMGR */
		if (bInterrupt)
		{
			/* received but interrupted by reason */
			log.info("RELIEVENT_TRACE-->ReliEvent Receive has been Interruptted! No Events Handle...");
			return;
		}

		// Entries exist only for task managers given one in register() or reload(). Notifications
		// for any other task manager are ignored.
		if (null == taskMgrState.get(taskMgrID))
		{
			/* 没有订阅该taskmgr的可靠事件。 */
			log.info("The TaskMgr Not register ReliableEvent, taskMgrID = " + taskMgrID);
			return;
		}

		// State per task manager is 0 idle, 1 processing, 2 more arrived while processing. A
		// second notification during a pass only sets 2 and returns, so records are never read by
		// two overlapping passes and a notification is never lost. Each state step is taken under
		// the map's lock, as the timer and the task threads notify at the same time.
		synchronized (taskMgrState)
		{
			if (taskMgrState.get(taskMgrID) == EventConstants.EVENT_STATE_IDLE)
			{
				taskMgrState.put(taskMgrID, EventConstants.EVENT_STATE_RUNNING);
			}
			else
			{
				taskMgrState.put(taskMgrID, EventConstants.EVENT_STATE_APPEND_EVENT);
				return;
			}
		}

		// Example: a notification during a pass sets state 2; when the pass ends, state 2 is reset
		// to 1 and the loop runs again; otherwise the state returns to 0 and the loop exits.
		boolean bRecvAgain = false;
		do
		{
			handleReliableReceive(taskMgrID);

			/* 收完一次消息后，应用进程可能重入上报事件，此处检查 */
			synchronized (taskMgrState)
			{
				if (taskMgrState.get(taskMgrID) == EventConstants.EVENT_STATE_APPEND_EVENT)
				{
					/* 这时，数据库中有新的事件，应当再次处理 */
					taskMgrState.put(taskMgrID, EventConstants.EVENT_STATE_RUNNING);
					bRecvAgain = true;
				}
				else
				{
					taskMgrState.put(taskMgrID, EventConstants.EVENT_STATE_IDLE);
					bRecvAgain = false;
				}
			}
		}
		while (bRecvAgain);
	}

	private void handleReliableReceive(int taskMgrID)
	{
		/* 根据taskmgrid，查询可以处理的事件 */

		List<DBEventRecord> records = dbrwProxy.getEvents(taskMgrID, setBlockTunnelID, blockEventIDSet);
		DBEventRecord itRecord = null;

		if (null == records || records.isEmpty())
		{
			log.info("Get events is null, taskMgrID=" + taskMgrID);
			return;
		}
		else
		{
			ReliableEventParam eventParam = null;
			DBEventRecord rcvRecord = null;
			int ret = 0;
			for (Iterator<DBEventRecord> itRe = records.iterator(); itRe.hasNext();)
			{
				itRecord = itRe.next();

				byte[] context = itRecord.eventContext;
				int bufsize = context.length;

				if (log.isDebugEnabled())
				{
					log.debug("\nRELIEVENT_TRACE-->Processing Reliable Event... EventID:" + itRecord.eventID);
				}
				// A lost-event record runs restoreSubscribeEvent before being dispatched like any
				// other record.
				if (EventConstants.RELIABLE_EVENT_LOST_EVENT_ID == itRecord.eventID)
				{
					dbrwProxy.restoreSubscribeEvent();
				}

				// Retries run at once on the same thread, and each outcome is written back.
				// Example: with tryCount starting at 0 and a limit of 3, tries 1 and 2 failing
				// record RETRY, and a third failure records DISCARD.
				while (true)
				{
					itRecord.tryCount++;
					eventParam = new ReliableEventParam(context, bufsize, itRecord.tunnelID, itRecord.eventState);
					ret = EventManager.getInstance().directEvent(itRecord.eventID, eventParam);
					// A fresh record carrying only the event ID, this process and the serial is
					// what receiveEvent gets on each try.
					rcvRecord = new DBEventRecord();
					rcvRecord.eventID = itRecord.eventID;
					rcvRecord.procID = procInfo.getProcID();
					rcvRecord.procHandle = procInfo.getProcHandle();
					rcvRecord.serial = itRecord.serial;

					if (EventConstants.EVENT_DEAL_SUCCEED == ret)
					{
						if (log.isDebugEnabled())
						{
							log.info("\nRELIEVENT_TRACE-->Processing Reliable Event...database recode delete" + itRecord.eventID);
						}
						dbrwProxy.receiveEvent(rcvRecord, taskMgrID, EventConstants.EVENT_DEAL_SUCCEED);
						break; /* 消息处理成功，继续处理队列中的下一事件 */
					}
					else if (itRecord.tryCount >= EventConstants.MAX_EVENT_FAIL_RETRY_COUNT)
					{
						log.info("RELIEVENT_TRACE-->Reliable event discard!" + ", EventID=" + itRecord.eventID);
						dbrwProxy.receiveEvent(rcvRecord, taskMgrID, EventConstants.EVENT_DEAL_DISCARD);
						/* 丢弃本事件，队列中的下一事件仍继续处理 */
						break;
					}
					else
					{
						log.info("RELIEVENT_TRACE-->Reliable event deal failed for " + itRecord.tryCount + " times!" + ", EventID=" + itRecord.eventID);
						dbrwProxy.receiveEvent(rcvRecord, taskMgrID, EventConstants.EVENT_DEAL_RETRY);
					}

				}
			}
		}
	}

	/** 进程暂停接收消息 */
	public void interruptEventRcv()
	{
		// Each pause must be matched by a resume; the flag only stops reliable handling in
		// onReceiveReliableEvent.
		iItrCount++;
		log.error("RELIEVENT_TRACE-->Event receive interrupt,current ref:{}", iItrCount);
		bInterrupt = true;
	}

	/** 进程暂停接收tunnelIDList中指定tunnelid的消息 */
	public void interruptEventRcv(List<Integer> tunnelIDList)
	{
		if (null == tunnelIDList || tunnelIDList.isEmpty())
		{
			return;
		}
		// Blocked tunnel IDs are passed to getEvents, so their records wait in the database until
		// resumed.
		setBlockTunnelID.addAll(tunnelIDList);
	}

	/** 进程恢复接收消息 */
	public void resumeEventRcv()
	{
		// The count is floored at 0, so extra resumes cannot go negative; on reaching 0,
		// syncEvents handles what built up during the pause.
		iItrCount--;
		log.error("RELIEVENT_TRACE-->Event receive resume,current ref:" + iItrCount);
		if (iItrCount <= 0)
		{
			iItrCount = 0;
			bInterrupt = false;
			syncEvents();
		}
	}

	/** 进程恢复tunnelIDList中指定tunnelid的消息 */
	public void resumeEventRcv(List<Integer> tunnelIDList)
	{
		// Removing an ID that is not blocked has no effect; the sync afterwards picks up any
		// records that are now unblocked.
		for (int tunnelID : tunnelIDList)
		{
			setBlockTunnelID.remove(tunnelID);
		}
		syncEvents();
	}

	/** 进程暂停接收eventIDList中指定事件ID的消息 */
	public void interruptEventRcvByEvtID(Set<Integer> eventIDList)
	{
		if (null == eventIDList || eventIDList.isEmpty())
		{
			return;
		}
		// Blocked event IDs go to getEvents the same way as blocked tunnels.
		blockEventIDSet.addAll(eventIDList);
	}

	/** 进程恢复eventIDList中指定事件ID的消息 */
	public void resumeEventRcvByEvtID(Set<Integer> eventIDList)
	{
		for (int eventID : eventIDList)
		{
			blockEventIDSet.remove(eventID);
		}
		syncEvents();
	}

	private void syncEvents()
	{
		// Sends one notification per task manager in filterEvents, on the caller's thread, be that
		// the timer or a resume caller.
		AsnRelaiableEvent asnReq = new AsnRelaiableEvent();
		asnReq.serial = new byte[0];
		Set<Entry<Integer, List<Integer>>> filterEventsSet = filterEvents.entrySet();
		for (Iterator<Entry<Integer, List<Integer>>> it = filterEventsSet.iterator(); it.hasNext();)
		{
			Entry<Integer, List<Integer>> entry = it.next();
			onReceiveReliableEvent(asnReq, entry.getKey());
		}
	}

	private void setTimerTask()
	{
		synTimer = new Timer();
		// java.util.Timer runs every pass on one background thread; the first pass comes two
		// minutes after init.
		synTimer.schedule(new SynTimerTask(), SYN_TIME, SYN_TIME);
	}

	class SynTimerTask extends TimerTask
	{
		public void run()
		{
			try
			{
				// An exception escaping a TimerTask would end the Timer's thread, so it is caught
				// to keep later passes running.
				syncEvents();
			}
			catch (Exception e)
			{
				log.info("Sync Event Fail.", e);
			}
		}
	}

	public void handleNotify(QAsnDeploymentNotify notify)
	{
		// The action bytes are decoded with the platform charset and compared without case; only
		// the finish-add and finish-delete instance actions reload.
		String actionStr = new String(notify.action);
		if (actionStr.equalsIgnoreCase(Constants.ACTION_FINISH_ADD_INSTANCE) || actionStr.equalsIgnoreCase(Constants.ACTION_FINISH_DEL_INSTANCE))
		{

			log.info("Receiver deploment action:" + actionStr);
			reload();
		}
	}
}
