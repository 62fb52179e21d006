/*
 * Checks that each call which needs a peer process fails quietly when only this process's identity
 * is set and no peer has been started: a -1 or non-zero code, a null, or an empty list comes back
 * and nothing is thrown.
 */
package com.huawei.commextend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.commextend.frameutil.PingUtil;
import com.huawei.commextend.frameutil.PortTrunkUtil;
import com.huawei.commextend.necoordinator.FTPAgent;
import com.huawei.commextend.necoordinator.FTPSvcInfo;
import com.huawei.commextend.security.RSACipherMgr;

import org.junit.Test;

/**
 * The calls that ask a peer process, when that process is not on the bus.
 */
public class NoPeersTest
{
    @Test
    public void eachCallTakesItsFailurePath()
    {
        // Only the default process identity is set, so the requests below have no answering
        // process.
        TestHost.start();
        assertEquals(-1, PortTrunkUtil.addACLNeRule("127.0.0.11", "1/1/1"));
        assertNull(RSACipherMgr.getInstance().getPubKeySpec());
        assertNull(RSACipherMgr.getInstance().getCipherOper().encrypt("abc".getBytes()));
        assertTrue(PingUtil.ping(new String[] {"127.0.0.1"}, 1000).isEmpty());
        FTPSvcInfo info = new FTPSvcInfo();
        // A failed lookup returns a non-zero code and leaves the caller's info object as it was,
        // with user still null.
        assertNotEquals(0, FTPAgent.getFTPSvcByNEIP(info, "127.0.0.11"));
        assertNull(info.user);
    }
}
