/*
 * Inserts three partition rules for process type 900, handle 1, and checks how
 * PartitionRule.checkRule marks records. A record gets value stat 0 when its IP or device ID falls
 * inside the range of a rule of the same type. It gets 1 when its value falls outside that range,
 * or when no rule exists for its process handle. Each record is built with type 900 and handle 1
 * unless changed.
 */
package com.huawei.commextend.necoordinator;

import static org.junit.Assert.assertEquals;

import com.huawei.commextend.dbpool.TestDatabase;

import java.util.Arrays;

import org.junit.Test;

/**
 * Records checked against the rows of MCDB..tbl_NEPartitionRule.
 */
public class PartitionRuleTest
{
    private static PartitionRecordStat record(int ruleType, String ip, int devID)
    {
        PartitionRecordStat stat = new PartitionRecordStat();
        stat.setProcType(900);
        stat.setProcHandle(1);
        stat.setRuleType(ruleType);
        stat.setStrIP(ip);
        stat.setDevID(devID);
        return stat;
    }
    
    @Test
    public void recordsInsideARuleRangeAreMarked() throws Exception
    {
        TestDatabase.update("delete from MCDB..tbl_NEPartitionRule where ProcType = ?", new Object[] {900});
        TestDatabase.update("insert into MCDB..tbl_NEPartitionRule values (?, ?, ?, ?, ?)",
            new Object[] {900, 1, 0, (10 << 24), (10 << 24) + 255},
            new Object[] {900, 1, 1, 100, 200},
            new Object[] {900, 1, 7, 0, 0});
        
        PartitionRecordStat ipIn = record(0, "10.0.0.5", -1);
        PartitionRecordStat ipOut = record(0, "10.0.1.5", -1);
        // Device ID 150 lies within [100, 200] and 201 lies just past it. ID records pass an empty
        // IP.
        PartitionRecordStat idIn = record(1, "", 150);
        PartitionRecordStat idOut = record(1, "", 201);
        PartitionRecordStat otherHandle = record(1, "", 150);
        // No rule rows exist for handle 2, so this record is expected to be marked 1 even though
        // 150 is within the range.
        otherHandle.setProcHandle(2);
        PartitionRecordStat unknownType = record(7, "", 150);
        
        // checkRule returns 0 and sets the value stat on each record it is given.
        assertEquals(0, PartitionRule.checkRule(Arrays.asList(ipIn, ipOut, idIn, idOut, otherHandle, unknownType)));
        assertEquals(0, ipIn.getValueStat());
        assertEquals(1, ipOut.getValueStat());
        assertEquals(0, idIn.getValueStat());
        assertEquals(1, idOut.getValueStat());
        assertEquals(1, otherHandle.getValueStat());
        // an unknown rule type is matched with the value 0
        assertEquals(0, unknownType.getValueStat());
    }
}
