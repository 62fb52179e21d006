/*
 * Checks that each notify call on NECoordinatorService returns 0 and that the MC stub peer
 * receives one matching notice per call. The helper next takes notices from the peer's queue in
 * order and checks each command code, so the calls and the notices must line up one to one.
 * assertIDs compares the source and sink process types and the device IDs, converted to ints.
 * Create and delete each have their own command code, while the single-device and list forms of
 * transfer share one. Empty device lists are expected to send nothing at all.
 */
package com.huawei.commextend.necoordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.commextend.TestHost;
import com.huawei.communicate.asn1.AsnDevIDListOfNEMgr;
import com.huawei.communicate.core.info.ProcessInfo;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import stubs.peers.McPeer;

/**
 * The coordinator (MC) gets each notice with the device and process IDs sent.
 */
public class NECoordinatorServiceTest
{
    private static McPeer.Notice next(McPeer mc, int cmdCode) throws InterruptedException
    {
        // poll gives null after ten seconds with nothing queued, so a missing notice shows up as a
        // NullPointerException on the next line rather than as an assertion failure.
        McPeer.Notice notice = mc.notices().poll(10, TimeUnit.SECONDS);
        assertEquals(cmdCode, notice.cmdCode);
        return notice;
    }
    
    private static void assertIDs(AsnDevIDListOfNEMgr list, int src, int snk, Integer... devIDs)
    {
        assertEquals(src, list.srcProcID.procType);
        assertEquals(snk, list.snkProcID.procType);
        // The comparison is ordered, so the device IDs must arrive in the order they were passed.
        // Each BigInteger is narrowed with intValue, which holds for the small IDs used here.
        assertEquals(Arrays.asList(devIDs), list.devIDList.stream().map(BigInteger::intValue).toList());
    }
    
    @Test
    public void coordinatorGetsEachNotice() throws Exception
    {
        TestHost.start();
        McPeer mc = new McPeer("stubs/peers/mc.properties");
        NECoordinatorService service = NECoordinatorService.getInstance(TestHost.SELF);
        // This is the transfer destination, process type 101 with handle 2. The transfer
        // assertions below check both of these values on the sink.
        ProcessInfo other = new ProcessInfo((char)101, (char)2);
        
        assertEquals(0, service.notifyNEMgrSvrStartup());
        McPeer.Notice startup = next(mc, 2256900);
        // The started process is expected to have type 100 and handle 1. Type 100 is also the
        // source type that every later notice carries.
        assertEquals(100, startup.startedProc.procType);
        assertEquals(1, startup.startedProc.procHandle);
        
        assertEquals(0, service.notifyNECreate(5));
        // For a single-device create or delete, both the source and the sink are expected to be
        // process type 100.
        assertIDs(next(mc, 2256903).devIDs, 100, 100, 5);
        assertEquals(0, service.notifyNEDelete(6));
        assertIDs(next(mc, 2256904).devIDs, 100, 100, 6);
        assertEquals(0, service.notifyNETransfer(7, TestHost.SELF, other));
        AsnDevIDListOfNEMgr moved = next(mc, 1134594).devIDs;
        assertIDs(moved, 100, 101, 7);
        assertEquals(2, moved.snkProcID.procHandle);
        // The list transfer is given only the destination, yet the notice still names type 100 as
        // its source. It has the same command code as the single transfer above, and it lists both
        // IDs in order.
        assertEquals(0, service.notifyNEListTransfer(Arrays.asList(BigInteger.valueOf(8), BigInteger.valueOf(9)), other));
        assertIDs(next(mc, 1134594).devIDs, 100, 101, 8, 9);
    }
    
    @Test
    public void emptyListSendsNothing() throws Exception
    {
        TestHost.start();
        McPeer mc = new McPeer("stubs/peers/mc.properties");
        NECoordinatorService service = NECoordinatorService.getInstance(TestHost.SELF);
        assertEquals(0, service.notifyNECreate(Collections.<BigInteger>emptyList(), TestHost.SELF));
        assertEquals(0, service.notifyNETransfer(Collections.<BigInteger>emptyList(), TestHost.SELF, TestHost.SELF));
        // A 300 ms wait is enough to show that neither empty-list call queued a notice.
        assertNull(mc.notices().poll(300, TimeUnit.MILLISECONDS));
    }
}
