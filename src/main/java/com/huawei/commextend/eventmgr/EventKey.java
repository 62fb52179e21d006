/*
 * Pairs an event ID with a handler ID as the key of EventUtil's handler map; equals and hashCode
 * both use the two IDs, so a key rebuilt from a received message finds the entry registered for
 * the same pair.
 */
package com.huawei.commextend.eventmgr;

public class EventKey
{
    private int eventID;
    
    private int handlerID;
    
    public EventKey(int eventID, int handlerID)
    {
        this.eventID = eventID;
        this.handlerID = handlerID;
    }
    
    public int getEventID()
    {
        return eventID;
    }
    
    public int getHandlerID()
    {
        return handlerID;
    }
    
    /**
     * Changing an ID of a key already stored in a hash map leaves it under its old hash, so it can
     * no longer be found.
     */
    public void setHandlerID(int handlerID)
    {
        this.handlerID = handlerID;
    }
    
    public void setEventID(int eventID)
    {
        this.eventID = eventID;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        if (anObject instanceof EventKey)
        {
            EventKey anotherEventKey = (EventKey) anObject;
            if (anotherEventKey.eventID == this.eventID && anotherEventKey.handlerID == this.handlerID)
            {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // For eventID 3 and handlerID 5 this gives 3 * 31 + 5 = 98.
        return this.eventID * 31 + this.handlerID;
    }
}
