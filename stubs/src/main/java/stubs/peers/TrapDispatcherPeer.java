/*
 * Stand-in for the trap dispatcher (process 0xB185): keeps the NE lists it is told of, as the
 * text they came in.
 */
package stubs.peers;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TrapDispatcherPeer extends PeerProcess
{
    public static final char PROC_ID = 0xB185;

    static final int CMD_NE_ADDED = 4193183;

    static final int CMD_NE_DELETED = 4193184;

    private final BlockingQueue<String> added = new LinkedBlockingQueue<String>();

    private final BlockingQueue<String> deleted = new LinkedBlockingQueue<String>();

    public TrapDispatcherPeer()
    {
        super(PROC_ID);
        listen(CMD_NE_ADDED, packet -> added.add(new String(packet.getData())));
        listen(CMD_NE_DELETED, packet -> deleted.add(new String(packet.getData())));
    }

    public BlockingQueue<String> added()
    {
        return added;
    }

    public BlockingQueue<String> deleted()
    {
        return deleted;
    }
}
