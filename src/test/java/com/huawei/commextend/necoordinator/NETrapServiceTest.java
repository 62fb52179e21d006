/*
 * Tests NETrapService's static calls against MCDB..tbl_ne2trapserver and the trap dispatcher stub,
 * which queues the texts of the adds and deletes it receives. An add is expected as comma-joined
 * IP and server ID pairs, and a delete as comma-joined IPs. A transfer is a delete of the IP
 * followed by an add with the new server ID. Each call returns true on success, while empty or
 * null IPs are refused with false.
 */
package com.huawei.commextend.necoordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.commextend.TestHost;
import com.huawei.commextend.dbpool.TestDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.peers.TrapDispatcherPeer;

/**
 * NE rows in MCDB..tbl_ne2trapserver, and their text at the trap dispatcher.
 */
public class NETrapServiceTest
{
    private static TrapDispatcherPeer trap;
    
    @BeforeClass
    public static void peers() throws Exception
    {
        TestHost.start();
        trap = new TrapDispatcherPeer();
        TestDatabase.update("delete from MCDB..tbl_ne2trapserver where neIP like ?", new Object[] {"127.0.0.2_"});
    }
    
    private static List<String> rows() throws Exception
    {
        // Rows are ordered by neIP so that the list comparisons stay stable.
        return TestDatabase.query("select neIP, serverID from MCDB..tbl_ne2trapserver where neIP like ? order by neIP", "127.0.0.2_");
    }
    
    @Test
    public void createDeleteAndTransfer() throws Exception
    {
        assertTrue(NETrapService.notifyNECreated(Arrays.asList(new NEIP2ServerID("127.0.0.21", 5), new NEIP2ServerID("127.0.0.22", 7))));
        // Both entries go out in one add text, in the order of the list.
        assertEquals("127.0.0.21,5,127.0.0.22,7", trap.added().poll(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("127.0.0.21=5", "127.0.0.22=7"), rows());
        
        assertTrue(NETrapService.notifyNETransfer("127.0.0.21", 9));
        // The transfer deletes the IP first and then adds it again with server 9. The table row is
        // updated to match.
        assertEquals("127.0.0.21", trap.deleted().poll(10, TimeUnit.SECONDS));
        assertEquals("127.0.0.21,9", trap.added().poll(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("127.0.0.21=9", "127.0.0.22=7"), rows());
        
        // The server IDs of 0 are not used by the delete, whose text holds only the IPs.
        assertTrue(NETrapService.notifyNEDelete(Arrays.asList(new NEIP2ServerID("127.0.0.21", 0), new NEIP2ServerID("127.0.0.22", 0))));
        assertEquals("127.0.0.21,127.0.0.22", trap.deleted().poll(10, TimeUnit.SECONDS));
        assertEquals(Collections.emptyList(), rows());
    }
    
    @Test
    public void emptyIpIsRefused()
    {
        // Each of the three calls returns false for an empty or null IP.
        assertFalse(NETrapService.notifyNECreated("", 1));
        assertFalse(NETrapService.notifyNEDelete((String)null));
        assertFalse(NETrapService.notifyNETransfer("", 1));
    }
}
