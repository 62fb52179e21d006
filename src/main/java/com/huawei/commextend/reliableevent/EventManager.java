/*
 * Keeps one process-wide table from event ID to subscribed handlers and dispatches an event to all
 * of that ID's handlers at once. Subscribing and unsubscribing change the table under the write
 * lock of one read-write lock. directEvent holds the read lock until the concurrent run returns,
 * so table changes wait for the dispatch to finish. Each handler runs in a HandlerRunnable whose
 * result is checked afterwards, and any RETRY result makes the whole event a retry.
 */
package com.huawei.commextend.reliableevent;

import com.huawei.communicate.util.threadpool.ConcurrentInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* 可靠事件订阅管理
*/
class EventManager
{

    private static Logger log = LoggerFactory.getLogger(EventManager.class);

    private static EventManager instance = null;

    //可靠事件处理类
    private Map<Integer, List<ReliableEventHandler>> eventHandlerTable = new HashMap<Integer, List<ReliableEventHandler>>();

    //可靠事件处理类锁
    private ReentrantReadWriteLock eventHandlerTableLock = new ReentrantReadWriteLock();

    /**
     * Creates the single instance on first use; the method is synchronized so that two first
     * callers cannot each build one.
     */
    static synchronized EventManager getInstance()
    {
        if (null == instance)
        {
            instance = new EventManager();
        }
        return instance;
    }

    /**
    * 订阅事件
     */
    int subscibeEvent(int eventID, ReliableEventHandler handler)
    {

        // Duplicates are not filtered, so a handler subscribed twice runs twice per event. Errors
        // are only logged, and the method still reports EVENT_DEAL_SUCCEED.
        eventHandlerTableLock.writeLock().lock();

        //key:eventID,value:eventHandler
        try
        {
            //如果此事件号有增,则单独初始化KEY的值
            if (null == eventHandlerTable.get(eventID))
            {
                eventHandlerTable.put(eventID, new ArrayList<ReliableEventHandler>());
            }
            eventHandlerTable.get(eventID).add(handler);
        }
        catch (Exception e)
        {
            log.error("subscibeEvent error," + "eventID=" + eventID, e);
        }
        finally
        {
            eventHandlerTableLock.writeLock().unlock();
        }

        return EventConstants.EVENT_DEAL_SUCCEED;
    }

    /**
    * 退订事件
     */
    int unsubscibeEvent(int eventID, ReliableEventHandler handler)
    {
        eventHandlerTableLock.readLock().lock();

        List<ReliableEventHandler> eventHandlers = eventHandlerTable.get(eventID);
        if (null == eventHandlers || eventHandlers.isEmpty())
        {
            eventHandlerTableLock.readLock().unlock();
            return EventConstants.EVENT_DEAL_SUCCEED;
        }

        eventHandlerTableLock.readLock().unlock();
        // A read lock cannot be upgraded, so it is released before the write lock is taken. In
        // that gap, eventHandlers is still the list fetched earlier, not a fresh lookup.
        eventHandlerTableLock.writeLock().lock();
        try
        {
            // List.remove drops only the first equal entry, so a handler subscribed twice needs
            // two calls; removing a handler that is not in the list changes nothing.
            eventHandlers.remove(handler);
        }
        catch (Exception e)
        {
            log.error("unsubscibeEvent error,eventID=" + eventID, e);
        }
        finally
        {
            eventHandlerTableLock.writeLock().unlock();
        }

        return EventConstants.EVENT_DEAL_SUCCEED;
    }

    /**
    * 直接事件
     */
    int directEvent(int eventID, ReliableEventParam eventParam)
    {

        eventHandlerTableLock.readLock().lock();

        List<ReliableEventHandler> eventHandlers = eventHandlerTable.get(eventID);
        // With no subscribers the event counts as handled. An empty list also ends in success,
        // because the final loop finds no RETRY.
        if (null == eventHandlers)
        {
            eventHandlerTableLock.readLock().unlock();
            return EventConstants.EVENT_DEAL_SUCCEED;
        }

        //线程池并发调用各Handler
        ConcurrentInvoker invoker = new ConcurrentInvoker();
        ReliableEventHandler handler = null;
        int len = eventHandlers.size();
        List<HandlerRunnable> runnables = new ArrayList<HandlerRunnable>(len);
        
        // runnables keeps each task so its result can be read once the invoker returns; index i
        // lines up because each handler adds exactly one runnable.
        for (int i = 0; i < len; i++)
        {
            handler = eventHandlers.get(i);
            runnables.add(new HandlerRunnable(eventID, eventParam, handler));
            invoker.add(runnables.get(i));
        }

        try
        {
            invoker.run();
        }
        catch (Exception e)
        {
            log.error("Reliable Event Handle Fail.",e);
            // A failure of the invoker itself is reported as a retry; the finally block still
            // releases the read lock.
            return EventConstants.EVENT_DEAL_RETRY;
        }
        finally
        {
            eventHandlerTableLock.readLock().unlock();
        }

        // A handler that asks for a retry, or that throws, makes the whole event retried.
        for (HandlerRunnable runnable : runnables)
        {
            // Only RETRY is checked, so DISCARD or any other code counts as success here. For
            // example, results SUCCEED, DISCARD and RETRY give EVENT_DEAL_RETRY.
            if (EventConstants.EVENT_DEAL_RETRY == runnable.result)
            {
                return EventConstants.EVENT_DEAL_RETRY;
            }
        }
        return EventConstants.EVENT_DEAL_SUCCEED;
    }

    static class HandlerRunnable implements Runnable
    {

        int eventID;

        ReliableEventParam eventParam;

        ReliableEventHandler handler;

        /**
         * This field is volatile because a pool thread writes the result and the calling thread
         * reads it in directEvent.
         */
        volatile int result = EventConstants.EVENT_DEAL_SUCCEED;

        public HandlerRunnable(int eventID, ReliableEventParam eventParam, ReliableEventHandler handler)
        {
            this.eventID = eventID;
            this.eventParam = eventParam;
            this.handler = handler;
        }

        @Override
        public void run()
        {
            try
            {
                result = handler.process(eventID, eventParam);
            }
            catch (Exception e)
            {
                log.error("handleEvent event error.", e);
                // The exception is caught inside this task, so the handler's failure reaches
                // directEvent only through this RETRY value.
                result = EventConstants.EVENT_DEAL_RETRY;
            }
        }
    }

}
