/*
 * Checks pinging a list of addresses through the MC peer, which returns only the reachable ones.
 */
package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;

import com.huawei.commextend.TestHost;

import java.util.Arrays;

import org.junit.Test;

import stubs.peers.McPeer;

/**
 * Ping through the MC; only loopback and malformed addresses are used.
 */
public class PingUtilTest
{
    @Test
    public void loopbackIsReachableMalformedNot()
    {
        TestHost.start();
        new McPeer("stubs/peers/mc.properties");
        assertEquals(Arrays.asList("127.0.0.1", "127.0.0.2"),
            PingUtil.ping(new String[] {"127.0.0.1", "127.0.0.300", "127.0.0.2", "not-an-ip"}, 1000));
    }
}
