/*
 * Checks that records added through DevCompatibleInfoUtil can be read back by hwSysOid. getList
 * fills the objects it is given instead of returning new ones.
 */
package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.commextend.dbpool.TestDatabase;

import java.util.Arrays;

import org.junit.Test;

/**
 * Device compatibility records in MCDB..tbl_devcompatibleinfo.
 */
public class DevCompatibleInfoUtilTest
{
    @Test
    public void addedRowsComeBackByHwSysOid() throws Exception
    {
        // Rows whose hwSysOid starts with "1.3.6.test." are removed first, so each run starts
        // without them.
        TestDatabase.update("delete from MCDB..tbl_devcompatibleinfo where hwSysOid like ?", new Object[] {"1.3.6.test.%"});
        DevCompatibleInfo added = new DevCompatibleInfo();
        added.setHwSysOid("1.3.6.test.1");
        added.setHwVersion("V100");
        added.setHwCompatibleSysOid("1.3.6.test.0");
        added.setHwCompatibleVersion("V099");
        added.setHwCompatibleVRCB("V1R1C01");
        added.setHwProductName("OSN");
        // addList returns true when the records are stored.
        assertTrue(DevCompatibleInfoUtil.addList(Arrays.asList(added)));
        
        DevCompatibleInfo found = new DevCompatibleInfo();
        found.setHwSysOid("1.3.6.test.1");
        DevCompatibleInfo none = new DevCompatibleInfo();
        none.setHwSysOid("1.3.6.test.2");
        none.setHwProductName("kept");
        // getList fills each given object in place, matched by hwSysOid, and returns true even
        // when one of them has no row.
        assertTrue(DevCompatibleInfoUtil.getList(Arrays.asList(found, none)));
        
        assertEquals("V100", found.getHwVersion());
        assertEquals("1.3.6.test.0", found.getHwCompatibleSysOid());
        assertEquals("V099", found.getHwCompatibleVersion());
        assertEquals("V1R1C01", found.getHwCompatibleVRCB());
        assertEquals("OSN", found.getHwProductName());
        // The object with no matching row keeps the product name it was given.
        assertEquals("kept", none.getHwProductName());
    }
}
