package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.huawei.commextend.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.peers.TopologyPeer;

/**
 * J10: a device's charset, told to the topology process and then used in conversion.
 */
public class DevCharsetTest
{
    private static TopologyPeer topology;
    
    @BeforeClass
    public static void peers()
    {
        TestHost.start();
        topology = new TopologyPeer();
    }
    
    @Test
    public void updatedCharsetIsToldAndUsed()
    {
        assertEquals(0, DevCharset.updateDevCharset(5, "GBK"));
        assertEquals("GBK", topology.charsetOf(5));
        assertEquals(0, DevCharset.nmsToNE(5, "网元", null));
        assertEquals(0, DevCharset.neToNMS(5, "网元", null));
        assertNotEquals(0, DevCharset.nmsToNE(5, "\uD83D\uDE00", null));
        // a device with no charset of its own is utf-8
        assertEquals(0, DevCharset.nmsToNE(6, "\uD83D\uDE00", null));
    }
    
    @Test
    public void unknownCharsetGivesNonZero()
    {
        DevCharset.updateDevCharset(7, "no-such-charset");
        assertNotEquals(0, DevCharset.nmsToNE(7, "abc", null));
        assertNotEquals(0, DevCharset.neToNMS(7, "abc", null));
    }
}
