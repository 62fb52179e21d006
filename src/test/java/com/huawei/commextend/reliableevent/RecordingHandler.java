package com.huawei.commextend.reliableevent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Test helper: a reliable event handler that keeps what it gets and answers a fixed code.
 */
public class RecordingHandler implements ReliableEventHandler
{
    public final BlockingQueue<ReliableEventParam> received = new LinkedBlockingQueue<ReliableEventParam>();
    
    private final int answer;
    
    public RecordingHandler(int answer)
    {
        this.answer = answer;
    }
    
    public int process(int eventID, ReliableEventParam eventParam)
    {
        received.add(eventParam);
        return answer;
    }
}
