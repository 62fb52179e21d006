/*
 * Checks adding and removing the EMS flag in front of an FDN, using either the flag read from the
 * sample config file or a flag passed in.
 */
package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The flag is the last non-empty line of $IMAP_ROOT/etc/unitedmgr/emsflag/emsflag.cfg
 * (the build points IMAP_ROOT at sample/).
 */
public class EMSFDNUtilTest
{
    /**
     * The last non-empty line that the sample emsflag.cfg is expected to hold.
     */
    private static final String FLAG = "em=HostEMS,epme=2,dn=sample";
    
    @Test
    public void flagIsAddedAndRemoved()
    {
        assertEquals(FLAG, EMSFDNUtil.getEMSFlag());
        String emsFDN = EMSFDNUtil.appendEMSFlag("NE=5,SH=1");
        // The flag is added in front as "EM=" + flag + ",", so "NE=5,SH=1" becomes
        // "EM=em=HostEMS,epme=2,dn=sample,NE=5,SH=1".
        assertEquals("EM=" + FLAG + ",NE=5,SH=1", emsFDN);
        assertEquals("NE=5,SH=1", EMSFDNUtil.removeEMSFlag(emsFDN));
    }
    
    @Test
    public void givenFlagIsUsedAndFdnWithoutPrefixStays()
    {
        assertEquals("EM=other,NE=1", EMSFDNUtil.appendEMSFlag("NE=1", "other"));
        assertEquals("NE=1", EMSFDNUtil.removeEMSFlag("EM=other,NE=1", "other"));
        // An FDN that does not start with the EM prefix comes back unchanged.
        assertEquals("NE=1,SH=2", EMSFDNUtil.removeEMSFlag("NE=1,SH=2"));
    }
}
