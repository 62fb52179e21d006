/*
 * Loads partition rules from the tbl_NEPartitionRule table and records, for each supplied record,
 * whether its key falls inside a matching rule's range. getRuleFromDB runs one select and builds
 * one NEPartitionRule per row. It returns an empty or partial list when no connection is available
 * or the query fails. checkRule fetches the rules once per call and derives an integer key for
 * each record, either a packed dotted IP or the device ID. It then scans the rules and writes the
 * outcome back through setValueStat.
 */
package com.huawei.commextend.necoordinator;

import com.huawei.commextend.dbpool.DBConfiguration;
import com.huawei.commextend.dbpool.DBPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PartitionRule
{
    private static final int SUCCESS = 0;
    
    private static final int PARTITION_RULE_TYPE_IP = 0;
    
    private static final int PARTITION_RULE_TYPE_ID = 1;    
    
    private static final int PARTITION_VALUE_EXIST = 0;
    
    private static final int PARTITION_VALUE_NOT_EXIST = 1;
    
    private static Logger log  = LoggerFactory.getLogger(SPHelper.class);
    
    private PartitionRule()
    {
        
    }
    
    /**
     * SQL errors are logged, not thrown, so a failed query reaches callers looking like an empty
     * rule table.
     */
    public static List<NEPartitionRule> getRuleFromDB()
    {
        StringBuffer strBuffer = new StringBuffer();
        
        strBuffer.append("select ProcType,ProcHandle,RuleType,BeginValue,");
        strBuffer.append("EndValue from ");                
        strBuffer.append(DBConfiguration.getInstance().tableName("MCDB", "tbl_NEPartitionRule"));
        String querySql = strBuffer.toString();
        List<NEPartitionRule> lstRule = new ArrayList<NEPartitionRule>();
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try
        {                        
            conn = DBPool.getInstance().getConnection();
            if (null == conn)
            {
                log.info("[getRuleFromDB] Get DB Connection Fail.");                
                return lstRule;
            }
            
            int index = 1;
            pstmt = conn.prepareStatement(querySql);            
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                // Column reads are positional, so index restarts at 1 for every row: columns 1 to
                // 5 are proc type, handle, rule type, begin and end value, in select order.
                index = 1;
                NEPartitionRule rule = new NEPartitionRule();
                rule.setProcType(rs.getInt(index++));
                rule.setProcHandle(rs.getInt(index++));
                rule.setRule(rs.getInt(index++));
                rule.setBeginValue(rs.getInt(index++));
                rule.setEndValue(rs.getInt(index++));                
                lstRule.add(rule);
            }
        }
        catch (SQLException e)
        {
           log.error("[getRuleFromDB] Query SubscribEvents Fail!", e);           
        }
        finally
        {
            try
            {
                if (null != rs)
                {
                    rs.close();
                }
                if (null != pstmt)
                {
                    pstmt.close();
                }
                if (null != conn)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                log.info("[getRuleFromDB] Close DB Connection Fail!", e);                
            }
        }
        return lstRule;
    }
    
    /**
     * Always returns SUCCESS; the per-record result is carried only by each record's value stat.
     * With no rules loaded, every record ends up marked as not existing.
     */
    public static int checkRule(List<PartitionRecordStat> lstRuleStat)
    {
        List<NEPartitionRule> lstRule = getRuleFromDB();
        for (PartitionRecordStat recordStat : lstRuleStat)
        {            
            // An unknown rule type is logged and keeps the key at 0; it can still only match a
            // rule with that same rule type.
            int value = 0;
            if (PARTITION_RULE_TYPE_IP == recordStat.getRuleType())
            {
                value = convertIPToDecimal(recordStat.getStrIP());
            }
            else if (PARTITION_RULE_TYPE_ID == recordStat.getRuleType())
            {
                value = recordStat.getDevID();
            }
            else
            {
                log.error("[PartitionRule::checkRule] The rule type is error.");
            }
            int matched = 0;
            for(NEPartitionRule rule : lstRule)
            {
                int beginValue = rule.getBeginValue();
                int endValue = rule.getEndValue();
                // The range is inclusive at both ends, and the first rule meeting all five
                // conditions wins.
                if (rule.getProcType() == recordStat.getProcType() && rule.getProcHandle() == recordStat.getProcHandle()
                    && rule.getRule() == recordStat.getRuleType() && value >= beginValue && value <= endValue)
                {
                    recordStat.setValueStat(PARTITION_VALUE_EXIST);
                    matched = 1;
                    break;
                }                                                                                             
            }
            // Without this branch, a record that found no rule would keep whatever value stat it
            // already had.
            if (0 == matched)
            {
                recordStat.setValueStat(PARTITION_VALUE_NOT_EXIST);
            }
        }
        return SUCCESS;
    }
    
    private static int convertIPToDecimal(String addr)
    {        
        StringTokenizer st = new StringTokenizer(addr,".");          
        int n1 = Integer.parseInt(st.nextToken()) ; 
        int n2 = Integer.parseInt(st.nextToken()) ; 
        int n3 = Integer.parseInt(st.nextToken()) ; 
        int n4 = Integer.parseInt(st.nextToken()) ; 
        return (n1 << 24)|(n2 << 16)| (n3 << 8)| n4;
    } 
}
