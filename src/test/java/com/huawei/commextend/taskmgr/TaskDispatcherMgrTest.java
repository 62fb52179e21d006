/*
 * A server process, type 301, gets a TaskDispatcherMgr initialised from conf/taskmgr.xml with two
 * annotated classes registered. A client process, type 302, sends AsnGetRsaKeyReq messages through
 * MsgProxy and reads AsnPortTrunkRsp answers. Each TaskDes names a task manager ID, a command code
 * and optionally a fixed task ID. The handler fills rsp and can set the task status to keep its
 * task for follow-up messages. The tests cover a single request, concurrent three-message
 * sessions, a static task with ID 5, failed requests, registration before init, and removal of one
 * process's manager.
 */
package com.huawei.commextend.taskmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.huawei.commextend.frameutil.asn.AsnPortTrunkRsp;
import com.huawei.commextend.security.AsnGetRsaKeyReq;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A second process sends requests over the bus to the process whose TaskDispatcherMgr runs
 * the annotated methods.
 */
public class TaskDispatcherMgrTest
{
    private static final ProcessInfo SERVER = new ProcessInfo((char)301, (char)1);
    
    private static final ProcessInfo CLIENT = new ProcessInfo((char)302, (char)1);
    
    private static final int CMD_DOUBLE = 0x7001;
    
    private static final int CMD_SESSION = 0x7002;
    
    private static final int CMD_STATIC = 0x7003;
    
    private static final int CMD_DROPPED = 0x7004;
    
    /**
     * The server's manager is shared by every test, so the registrations made in init() hold
     * throughout.
     */
    private static TaskDispatcherMgr mgr;
    
    public static class CalcTask
    {
        /**
         * The expected results imply that each session and the static task get their own instance,
         * because every session counts 1, 2, 3 and the static task counts 1, 2.
         */
        private int calls;
        
        @TaskDes(taskmgrID = 0, cmdCode = CMD_DOUBLE)
        public void doubleIt(AsnGetRsaKeyReq req, AsnPortTrunkRsp rsp, Task task)
        {
            // Shifting left by one bit doubles the ID, so 21 becomes 42.
            rsp.result = req.userID.shiftLeft(1);
        }
        
        @TaskDes(taskmgrID = 1, cmdCode = CMD_SESSION)
        public void session(AsnGetRsaKeyReq req, AsnPortTrunkRsp rsp, Task task)
        {
            rsp.result = BigInteger.valueOf(++calls);
            // The first two calls leave the task waiting for the next message. The third sets it
            // to exit, which is why each session ends with "done".
            task.setTaskStatus(calls < 3 ? Task.TASK_STATE_WAITNEXT : Task.TASK_STATE_WANTEXIT);
        }
        
        /**
         * Task ID 5 is fixed, so two requests addressed to handle 5 reach the same object and
         * count 1 and then 2.
         */
        @TaskDes(taskmgrID = 0, taskID = 5, cmdCode = CMD_STATIC)
        public void count(AsnGetRsaKeyReq req, AsnPortTrunkRsp rsp, Task task)
        {
            rsp.result = BigInteger.valueOf(++calls);
        }
    }
    
    public static class DroppedTask
    {
        @TaskDes(taskmgrID = 0, cmdCode = CMD_DROPPED)
        public void drop(AsnGetRsaKeyReq req, AsnPortTrunkRsp rsp, Task task)
        {
            rsp.result = BigInteger.ONE;
        }
    }
    
    @BeforeClass
    public static void init()
    {
        mgr = TaskDispatcherMgr.getInstance(SERVER);
        mgr.init("conf/taskmgr.xml");
        // Both registrations return 0 because init has already run.
        assertEquals(0, mgr.registerTask(CalcTask.class));
        assertEquals(0, mgr.registerTask(DroppedTask.class));
    }
    
    private static int send(MSGHead head, long value, AsnPortTrunkRsp rsp)
    {
        AsnGetRsaKeyReq req = new AsnGetRsaKeyReq();
        req.userID = BigInteger.valueOf(value);
        IProxyService client = MsgProxy.getProxyService(CLIENT);
        // Sends synchronously, with 10 as the wait argument. It returns the result code, where 0
        // means success, and fills rsp from the answer.
        return client.sendMessage(head, req, rsp, 10);
    }
    
    @Test
    public void requestRunsAnnotatedMethodAndAnswers()
    {
        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        assertEquals(0, send(MSGHeadBuilder.buildMSGHead(CMD_DOUBLE, SERVER), 21, rsp));
        assertEquals(42, rsp.result.intValue());
    }
    
    @Test
    public void waitNextTaskGetsFollowUpsAndStaticTaskStays() throws Exception
    {
        // sessions of three messages side by side: each follow-up goes out as soon as the answer
        // is in, with the handle the answer carries, and reaches the same handler object
        ExecutorService sessions = Executors.newFixedThreadPool(8);
        // With 40 sessions on 8 threads, up to 8 sessions run at a time, and each must still see
        // only its own counter.
        List<Future<String>> results = new ArrayList<Future<String>>();
        for (int i = 0; i < 40; i++)
        {
            results.add(sessions.submit(() -> {
                MSGHead head = MSGHeadBuilder.buildMSGHead(CMD_SESSION, SERVER);
                StringBuilder got = new StringBuilder();
                for (int n = 0; n < 3; n++)
                {
                    AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
                    got.append(send(head, 0, rsp)).append(':').append(rsp.result).append(' ');
                }
                // After the third answer, the task under that session's handle must be gone from
                // task manager 1's map.
                return got + (mgr.getTaskMgrMap().get(1).getTaskMap().containsKey((int)head.cmdHandle) ? "kept" : "done");
            }));
        }
        for (Future<String> result : results)
        {
            assertEquals("0:1 0:2 0:3 done", result.get());
        }
        sessions.shutdown();
        
        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        for (int expected = 1; expected <= 2; expected++)
        {
            // The head is built with byte 0 and handle 5, which match taskID 5. The counter goes
            // from 1 to 2 across the two calls, so the task stays between requests.
            assertEquals(0, send(MSGHeadBuilder.buildMSGHead(CMD_STATIC, SERVER, (byte)0, (char)5), 0, rsp));
            assertEquals(expected, rsp.result.intValue());
        }
    }
    
    @Test
    public void unknownModuleOrCommandGetsErrorResponse()
    {
        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        // With byte 9 in the head, the request gets code 4. A command whose class has been
        // unregistered gets the same code.
        assertEquals(4, send(MSGHeadBuilder.buildMSGHead(CMD_DOUBLE, SERVER, (byte)9, '\0'), 1, rsp));
        assertEquals(0, mgr.unRegisterTask(DroppedTask.class));
        assertEquals(4, send(MSGHeadBuilder.buildMSGHead(CMD_DROPPED, SERVER), 1, rsp));
    }
    
    @Test
    public void registerBeforeInitFailsAndRemovalKeepsOtherProcesses() throws Exception
    {
        ProcessInfo info = new ProcessInfo((char)303, (char)1);
        TaskDispatcherMgr other = TaskDispatcherMgr.getInstance(info);
        // registerTask on a manager that has not been initialised returns REGIST_FAIL.
        assertEquals(TaskDispatcherMgr.REGIST_FAIL, other.registerTask(CalcTask.class));
        
        // The thread sets taken before and after init isolate the new TaskMgr workers, and six are
        // expected with this configuration.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        other.init("conf/taskmgr.xml");
        List<Thread> workers = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
        workers.removeAll(before);
        workers.removeIf(thread -> !thread.getName().startsWith("TaskMgr"));
        assertEquals(6, workers.size());
        // Removing this process's manager is expected to let all six of its idle workers finish
        // within five seconds each.
        TaskDispatcherMgr.removeTaskMgr(info);
        // the removed process's idle workers end
        for (Thread worker : workers)
        {
            worker.join(5000);
            assertFalse(worker.isAlive());
        }
        // The server's manager must be untouched: it is the same instance, CMD_DOUBLE is still
        // mapped, and 4 still comes back as 8.
        assertSame(mgr, TaskDispatcherMgr.getInstance(SERVER));
        assertTrue(mgr.getCmdTaskDesMap().containsKey(CMD_DOUBLE));
        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        assertEquals(0, send(MSGHeadBuilder.buildMSGHead(CMD_DOUBLE, SERVER), 4, rsp));
        assertEquals(8, rsp.result.intValue());
    }
}
