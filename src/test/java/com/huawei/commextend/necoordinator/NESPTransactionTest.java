/*
 * Registers three NE stored procedures for the nedb database in MCDB..tbl_RegNESP, then drives
 * NESPTransaction through exec, pause, continue and destroy. The tests expect a transaction to
 * hold the lock from exec until it is paused, so that a second SERIAL transaction times out in the
 * meantime. Procedures added before a pause are not run again. Destroying a transaction sends a
 * notice to the MC stub listing the device IDs allocated since the last continue. Device rows for
 * physical IDs 5001 to 5009 are cleared first, so allocations and lookups only see this run's
 * rows.
 */
package com.huawei.commextend.necoordinator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.commextend.TestHost;
import com.huawei.commextend.dbpool.TestDatabase;

import java.math.BigInteger;
import java.sql.Types;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.peers.McPeer;

/**
 * The NE procedures registered in MCDB..tbl_RegNESP (the sample NE database nedb) run under
 * the tbl_NESPLock lock.
 */
public class NESPTransactionTest
{
    /**
     * This peer is shared by the class, so notices from both tests arrive in its single queue.
     */
    private static McPeer mc;
    
    @BeforeClass
    public static void peers() throws Exception
    {
        TestHost.start();
        mc = new McPeer("stubs/peers/mc.properties");
        // Deleting before inserting keeps exactly three nedb rows, which getAllRegInfo is later
        // expected to return.
        TestDatabase.update("delete from MCDB..tbl_RegNESP where cDbName = ?", new Object[] {"nedb"});
        TestDatabase.update("insert into MCDB..tbl_RegNESP values (?, ?, ?, ?, ?)",
            new Object[] {100, 1, "nedb", NESPTransaction.P_ALLOCDEVID, "NESRV"},
            new Object[] {100, 1, "nedb", NESPTransaction.P_VERIFYDEVID, "NESRV"},
            new Object[] {100, 1, "nedb", NESPTransaction.P_GETDEVIDBYPHYID, "NESRV"});
        // Physical ID 5009 is cleared here and never allocated, so its lookup at the end must give
        // 0.
        TestDatabase.update("delete from nedb..tbl_Device where iPhyID between ? and ?", new Object[] {5001, 5009});
    }
    
    private static List<SPParameter> phyID(int phyID)
    {
        // Builds one integer IN parameter carrying the physical ID.
        return Arrays.asList(new SPParameter(Types.INTEGER, SPParameterType.IN, phyID));
    }
    
    @Test
    public void proceduresRunUnderTheLockAndNewDevicesAreNoticed() throws Exception
    {
        NESPTransaction tx = NESPTransaction.getInstance(TestHost.SELF);
        // The count of 3 matches the three rows inserted in peers().
        assertEquals(3, tx.getAllRegInfo().size());
        // The second argument is the key that resultOf later uses to read this procedure's result.
        tx.addNESP(NESPTransaction.P_ALLOCDEVID, 1, phyID(5001));
        assertEquals(0, tx.exec());
        int first = tx.resultOf(NESPTransaction.P_ALLOCDEVID, 1);
        assertTrue(first > 0);
        
        // the lock is held: another SERIAL transaction does not get it in time, and its next exec
        // runs once the lock is free
        NESPTransaction other = NESPTransaction.getInstance(TestHost.SELF, NESPTransaction.SERIAL);
        other.addNESP(NESPTransaction.P_ALLOCDEVID, 1, phyID(5003));
        // Because tx still holds the lock after its exec, other gets ERR_LOCK_TIMEOUT back.
        assertEquals(NECoordinatorConstants.ErrorCode.ERR_LOCK_TIMEOUT, other.exec(1));
        // Pausing tx frees the lock, so the same exec on other now succeeds and allocates the
        // third device.
        tx.pauseTransaction();
        assertEquals(0, other.exec(1));
        int third = other.resultOf(NESPTransaction.P_ALLOCDEVID, 1);
        other.destroy();
        // Destroying other produces a notice that lists only the ID it allocated itself.
        McPeer.Notice notice = mc.notices().poll(10, TimeUnit.SECONDS);
        assertEquals(Arrays.asList(BigInteger.valueOf(third)), notice.devIDs.devIDList);
        
        // Continuing the transaction returns 0. Only procedures added after this point run on the
        // next exec.
        assertEquals(0, tx.continueTransaction());
        tx.addNESP(NESPTransaction.P_ALLOCDEVID, 2, phyID(5002));
        tx.addNESP(NESPTransaction.P_ALLOCDEVID, 2, phyID(5002));
        // only the procedure added since the pause runs, and only once
        assertEquals(0, tx.exec());
        int second = tx.resultOf(NESPTransaction.P_ALLOCDEVID, 2);
        // Physical ID 5002 is allocated after 5001 in the same transaction, so it is expected to
        // get a larger device ID.
        assertTrue(second > first);
        tx.destroy();
        
        // The notice from tx's destroy carries the create command code and lists only the ID
        // allocated after continueTransaction, not first.
        notice = mc.notices().poll(10, TimeUnit.SECONDS);
        assertEquals(2256903, notice.cmdCode);
        assertEquals(Arrays.asList(BigInteger.valueOf(second)), notice.devIDs.devIDList);
        
        NESPTransaction query = NESPTransaction.getInstance(TestHost.SELF);
        // A fresh transaction reads each allocation back by its physical ID.
        assertEquals(first, query.getDevIDByPhyId(5001));
        assertEquals(second, query.getDevIDByPhyId(5002));
        assertEquals(third, query.getDevIDByPhyId(5003));
        assertEquals(0, query.getDevIDByPhyId(5009));
    }
    
    @Test
    public void execAfterPauseLocksAgainAndDestroyAfterPauseDropsTheResultTable() throws Exception
    {
        // Counts temporary tables named sumnespresult in PostgreSQL's catalog, where
        // relpersistence 't' marks a temporary relation. The count taken before the test and the
        // count taken after must be the same.
        String resultTables = "select count(*) from pg_class where relname = 'sumnespresult' and relpersistence = 't'";
        List<String> before = TestDatabase.query(resultTables);
        NESPTransaction tx = NESPTransaction.getInstance(TestHost.SELF);
        tx.addNESP(NESPTransaction.P_ALLOCDEVID, 1, phyID(5004));
        assertEquals(0, tx.exec());
        // An exec after a pause, with no continueTransaction, is expected to take the lock again
        // and run only the procedure added since the pause.
        tx.pauseTransaction();
        tx.addNESP(NESPTransaction.P_ALLOCDEVID, 2, phyID(5005));
        assertEquals(0, tx.exec());
        assertTrue(tx.resultOf(NESPTransaction.P_ALLOCDEVID, 2) > 0);
        tx.pauseTransaction();
        tx.destroy();
        // An equal count shows that destroying a paused transaction dropped its result table.
        assertEquals(before, TestDatabase.query(resultTables));
    }
}
