/*
 * Checks reading user configuration values for one subsystem from MCDB..tbl_usercfg_param, both
 * one at a time and as a map for a list of names. Missing or empty input gives null, not an empty
 * result.
 */
package com.huawei.commextend.frameutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.commextend.dbpool.TestDatabase;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * User configuration parameters of a subsystem in MCDB..tbl_usercfg_param.
 */
public class CommonDBInfoUtilTest
{
    @BeforeClass
    public static void rows() throws Exception
    {
        // The TestSub rows are deleted and written again, so each run starts with exactly these
        // two values.
        TestDatabase.update("delete from MCDB..tbl_usercfg_param where strSubSystemName = ?", new Object[] {"TestSub"});
        TestDatabase.update("insert into MCDB..tbl_usercfg_param values (?, ?, ?)",
            new Object[] {"TestSub", "timeout", "30"}, new Object[] {"TestSub", "mode", "fast"});
    }
    
    @Test
    public void storedValuesComeBack()
    {
        assertEquals("30", CommonDBInfoUtil.getUserCfgInfo("TestSub", "timeout"));
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("timeout", "30");
        expected.put("mode", "fast");
        // The map holds only names that have a row; the empty name and "absent" are left out
        // instead of being mapped to null.
        assertEquals(expected, CommonDBInfoUtil.getUserCfgInfoList("TestSub", Arrays.asList("timeout", "", "mode", "absent")));
        // A name with no row gives null.
        assertNull(CommonDBInfoUtil.getUserCfgInfo("TestSub", "absent"));
    }
    
    @Test
    public void missingSubsystemOrNamesGiveNull()
    {
        // An empty subsystem name gives null.
        assertNull(CommonDBInfoUtil.getUserCfgInfo("", "timeout"));
        assertNull(CommonDBInfoUtil.getUserCfgInfoList(null, Arrays.asList("timeout")));
        // An empty name list gives null, not an empty map.
        assertNull(CommonDBInfoUtil.getUserCfgInfoList("TestSub", Collections.<String>emptyList()));
        // A list holding only an empty name and a null also gives null.
        assertNull(CommonDBInfoUtil.getUserCfgInfoList("TestSub", Arrays.asList("", null)));
    }
}
