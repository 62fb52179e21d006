/*
 * Checks adding and deleting port-trunk ACL rules for an NE through the DAM peer, and that the
 * DAM's error code is returned as it is.
 */
package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;

import com.huawei.commextend.TestHost;

import org.junit.Test;

import stubs.peers.DamPeer;

/**
 * Port-trunk ACL rules kept by the DAM.
 */
public class PortTrunkUtilTest
{
    @Test
    public void addThenDeleteAndDeleteUnknown()
    {
        TestHost.start();
        new DamPeer("stubs/peers/dam.properties");
        // Several ports go in one comma-separated string.
        assertEquals(0, PortTrunkUtil.addACLNeRule("127.0.0.11", "1/1/1,2/2/1"));
        assertEquals(0, PortTrunkUtil.delACLNeRule("127.0.0.11", "1/1/1,2/2/1"));
        // Once the rules are gone, a delete with null ports returns the DAM's not-found code
        // unchanged.
        assertEquals(DamPeer.ERR_NOT_FOUND, PortTrunkUtil.delACLNeRule("127.0.0.11", null));
    }
}
