package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.huawei.commextend.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.peers.TopologyPeer;

/**
 * A device's charset, told to the topology process and then used in conversion.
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
        StringBuilder dst = new StringBuilder();
        assertEquals(0, DevCharset.nmsToNE(5, "网元", dst));
        assertEquals("网元", dst.toString());
        dst = new StringBuilder();
        assertEquals(0, DevCharset.neToNMS(5, "网元", dst));
        assertEquals("网元", dst.toString());
        assertNotEquals(0, DevCharset.nmsToNE(5, "\uD83D\uDE00", new StringBuilder()));
        // a device with no charset of its own is utf-8
        dst = new StringBuilder();
        assertEquals(0, DevCharset.nmsToNE(6, "\uD83D\uDE00", dst));
        assertEquals("\uD83D\uDE00", dst.toString());
    }
    
    @Test
    public void unknownCharsetIsRefusedAndNotUsed()
    {
        assertEquals(0, DevCharset.updateDevCharset(7, "GBK"));
        assertNotEquals(0, DevCharset.updateDevCharset(7, "no-such-charset"));
        // the device keeps the charset the topology process holds
        assertEquals("GBK", topology.charsetOf(7));
        assertNotEquals(0, DevCharset.nmsToNE(7, "\uD83D\uDE00", new StringBuilder()));
    }
}
