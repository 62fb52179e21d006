/*
 * Checks reading an NE's FTP and SFTP server settings from the DAM peer into a caller-supplied
 * FTPSvcInfo, and the return codes for an empty or unknown NE IP.
 */
package com.huawei.commextend.necoordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.commextend.TestHost;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.peers.DamPeer;

/**
 * The FTP / SFTP server of an NE, as the DAM's settings give it.
 */
public class FTPAgentTest
{
    @BeforeClass
    public static void peers()
    {
        TestHost.start();
        // The DAM peer answers with the settings in dam.properties.
        new DamPeer("stubs/peers/dam.properties");
    }
    
    @Test
    public void ftpAndSftpServersOfKnownNe()
    {
        FTPSvcInfo ftp = new FTPSvcInfo();
        // Returns 0 and fills the given object in place: user, password, path, server address,
        // port and state.
        assertEquals(0, FTPAgent.getFTPSvcByNEIP(ftp, "127.0.0.11"));
        assertEquals("ftpuser", ftp.user);
        assertEquals("ftppass", new String(ftp.password));
        assertEquals("/export/ftp", ftp.path);
        assertEquals("127.0.0.1", ftp.ipAddress);
        assertEquals(21, ftp.port);
        assertEquals(1, ftp.state);
        
        FTPSvcInfo sftp = new FTPSvcInfo();
        // The SFTP lookup returns its own user and port 22.
        assertEquals(0, FTPAgent.getSFTPSvcByNEIP(sftp, "127.0.0.11"));
        assertEquals("sftpuser", sftp.user);
        assertEquals(22, sftp.port);
    }
    
    @Test
    public void emptyOrUnknownNeIp()
    {
        FTPSvcInfo info = new FTPSvcInfo();
        // An empty IP gives -1, which is a different code from the DAM's not-found code for an IP
        // it does not hold.
        assertEquals(-1, FTPAgent.getFTPSvcByNEIP(info, ""));
        assertEquals(DamPeer.ERR_NOT_FOUND, FTPAgent.getFTPSvcByNEIP(info, "127.0.0.12"));
        // Neither failure fills the object, so user stays null.
        assertNull(info.user);
    }
}
