/*
 * Stand-in for the messaging framework of the management system: one process's end of the in-JVM
 * message bus. Messages cross it as BER bytes only; each is handled on a thread of the receiving
 * process. A request routes by receiverProcID, then receiverProcHandle (0 or 0xFFFF: any process
 * of that ID), then the listener of its command code; a response goes to the call that waits.
 */
package com.huawei.communicate.core;

import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.util.asn.AsnCoder;
import com.huawei.communicate.util.receive.ILiteReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import net.commustru.fstru.FStruException;
import net.commustru.fstru.FStruct;

public class CommHandle implements IProxyService
{
    /** no process or listener for the message */
    public static final int ERR_NO_RECEIVER = -1;

    /** no response in time */
    public static final int ERR_TIMEOUT = -2;

    /** a message that cannot be encoded or a response that cannot be decoded */
    public static final int ERR_CODEC = -3;

    private static final int DEFAULT_TIMEOUT = 30;

    private static final Map<ProcessInfo, CommHandle> PROCESSES = new ConcurrentHashMap<ProcessInfo, CommHandle>();

    private static final Map<Integer, CompletableFuture<MSGPacketExt>> PENDING =
        new ConcurrentHashMap<Integer, CompletableFuture<MSGPacketExt>>();

    private static final AtomicInteger SEQ = new AtomicInteger();

    private final ProcessInfo info;

    private final Map<Integer, ILiteReceiver> listeners = new ConcurrentHashMap<Integer, ILiteReceiver>();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "bus-" + this);
        t.setDaemon(true);
        return t;
    });

    private CommHandle(ProcessInfo info)
    {
        this.info = info;
    }

    /** the bus end of a process, made when first asked for */
    public static CommHandle of(ProcessInfo info)
    {
        return null == info ? null : PROCESSES.computeIfAbsent(info, CommHandle::new);
    }

    public void addMessageListener(int cmdCode, ILiteReceiver receiver)
    {
        listeners.put(cmdCode, receiver);
    }

    public int sendMessage(MSGHead head, FStruct req, FStruct rsp)
    {
        return sendMessage(head, req, rsp, DEFAULT_TIMEOUT);
    }

    /**
     * Waits for the response and decodes it into rsp. On return head.cmdHandle addresses the
     * responder's task, so a follow-up message sent with head reaches it.
     */
    public int sendMessage(MSGHead head, FStruct req, FStruct rsp, int timeout)
    {
        byte[] data = encode(req);
        if (null == data)
        {
            return ERR_CODEC;
        }
        stamp(head);
        CompletableFuture<MSGPacketExt> reply = new CompletableFuture<MSGPacketExt>();
        PENDING.put(head.seqNo, reply);
        try
        {
            if (!deliver(new MSGPacketExt(head.copy(), data), false))
            {
                return ERR_NO_RECEIVER;
            }
            MSGPacketExt rspPacket = reply.get(timeout, TimeUnit.SECONDS);
            head.cmdHandle = rspPacket.mheader.senderCmdHandle;
            if (0 != rspPacket.mheader.errCode)
            {
                return rspPacket.mheader.errCode;
            }
            return null == rsp || AsnCoder.deserialize(rspPacket.getData(), rsp) ? 0 : ERR_CODEC;
        }
        catch (TimeoutException e)
        {
            return ERR_TIMEOUT;
        }
        catch (Exception e)
        {
            return ERR_NO_RECEIVER;
        }
        finally
        {
            PENDING.remove(head.seqNo);
        }
    }

    public int sendAsyncMessage(MSGHead head, FStruct req, ILiteReceiver callback)
    {
        return post(head, req, false);
    }

    /** sends a packet as it is; a response that no call waits for any more is dropped */
    public void sendAsyncMessage(MSGPacketExt packet, ILiteReceiver callback) throws IOException
    {
        MSGHead head = packet.mheader.copy();
        if (head.response)
        {
            respond(new MSGPacketExt(head, packet.getData()));
            return;
        }
        stamp(head);
        if (!deliver(new MSGPacketExt(head, packet.getData()), false))
        {
            throw new IOException("no receiver for " + head);
        }
    }

    public int sendBroadcastMessage(MSGHead head, FStruct req)
    {
        return post(head, req, true);
    }

    /** sends without waiting, to the first or to every matching process */
    private int post(MSGHead head, FStruct req, boolean broadcast)
    {
        byte[] data = encode(req);
        if (null == data)
        {
            return ERR_CODEC;
        }
        stamp(head);
        return deliver(new MSGPacketExt(head.copy(), data), broadcast) ? 0 : ERR_NO_RECEIVER;
    }

    public int sendResponseMessage(MSGHead head, FStruct rsp)
    {
        return sendResponseMessage(head, rsp, DEFAULT_TIMEOUT);
    }

    public int sendResponseMessage(MSGHead head, FStruct rsp, int timeout)
    {
        byte[] data = null == rsp ? new byte[0] : encode(rsp);
        if (null == data)
        {
            return ERR_CODEC;
        }
        return respond(new MSGPacketExt(head.copy(), data));
    }

    private static byte[] encode(FStruct asn)
    {
        try
        {
            return AsnCoder.serialize(asn);
        }
        catch (FStruException e)
        {
            return null;
        }
    }

    private void stamp(MSGHead head)
    {
        head.senderProcID = info.getProcID();
        head.senderProcHandle = info.getProcHandle();
        head.seqNo = SEQ.incrementAndGet();
        head.response = false;
    }

    private static int respond(MSGPacketExt packet)
    {
        CompletableFuture<MSGPacketExt> reply = PENDING.get(packet.mheader.seqNo);
        if (null == reply)
        {
            return ERR_NO_RECEIVER;
        }
        reply.complete(packet);
        return 0;
    }

    private static boolean deliver(MSGPacketExt packet, boolean broadcast)
    {
        MSGHead head = packet.mheader;
        List<CommHandle> targets = new ArrayList<CommHandle>();
        for (CommHandle proc : PROCESSES.values())
        {
            if (proc.info.getProcID() == head.receiverProcID
                && (head.receiverProcHandle == 0 || head.receiverProcHandle == 0xFFFF
                    || proc.info.getProcHandle() == head.receiverProcHandle)
                && proc.listeners.containsKey(head.cmdCode))
            {
                targets.add(proc);
            }
        }
        for (int i = 0; i < targets.size() && (broadcast || i == 0); i++)
        {
            CommHandle target = targets.get(i);
            ILiteReceiver receiver = target.listeners.get(head.cmdCode);
            MSGPacketExt copy = new MSGPacketExt(head.copy(), packet.getData().clone());
            target.executor.execute(() -> receiver.receiveMessage(copy));
        }
        return !targets.isEmpty();
    }

    @Override
    public String toString()
    {
        return String.valueOf(info);
    }
}
