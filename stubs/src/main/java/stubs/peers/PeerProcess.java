/*
 * Stand-in for the peer processes of the management system: the part every peer shares. A peer
 * is a process of its own on the in-JVM bus (its ID, handle 1); it answers each request from the
 * request and its own settings or state, and input it does not know takes its error path.
 */
package stubs.peers;

import com.huawei.communicate.asn1.AsnNameValue;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;
import com.huawei.communicate.util.asn.AsnCoder;
import com.huawei.communicate.util.receive.AbstractLiteReceiver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.commustru.fstru.FStruct;

public abstract class PeerProcess
{
    /** errCode of the response to a request that does not decode */
    static final int ERR_BAD_REQUEST = 5;

    protected final IProxyService bus;

    protected PeerProcess(char procID)
    {
        bus = MsgProxy.getProxyService(new ProcessInfo(procID, (char)1));
    }

    /** answers cmdCode with what handler makes of the decoded request */
    protected <Q extends FStruct> void answer(int cmdCode, Supplier<Q> newRequest, Function<Q, FStruct> handler)
    {
        listen(cmdCode, packet -> {
            Q req = newRequest.get();
            MSGHead head = MSGHeadBuilder.convertToResoponseMSGHead(packet.mheader);
            if (!AsnCoder.deserialize(packet.getData(), req))
            {
                head.errCode = ERR_BAD_REQUEST;
                bus.sendResponseMessage(head, null);
                return;
            }
            bus.sendResponseMessage(head, handler.apply(req));
        });
    }

    protected void listen(int cmdCode, Consumer<MSGPacketExt> handler)
    {
        bus.addMessageListener(cmdCode, new AbstractLiteReceiver()
        {
            @Override
            protected void processMessage(MSGPacketExt packet)
            {
                handler.accept(packet);
            }
        });
    }

    protected static AsnNameValue item(String name, String value)
    {
        AsnNameValue item = new AsnNameValue();
        item.name = name.getBytes();
        item.value = value.getBytes();
        return item;
    }

    protected static Properties load(String file)
    {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file))
        {
            props.load(in);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("cannot read " + file, e);
        }
        return props;
    }
}
