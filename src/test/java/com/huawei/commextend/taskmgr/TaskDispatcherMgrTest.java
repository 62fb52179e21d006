package com.huawei.commextend.taskmgr;

import static org.junit.Assert.assertEquals;

import com.huawei.commextend.frameutil.asn.AsnPortTrunkRsp;
import com.huawei.commextend.security.AsnGetRsaKeyReq;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.math.BigInteger;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J3: a second process sends requests over the bus to the process whose TaskDispatcherMgr runs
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
    
    private static TaskDispatcherMgr mgr;
    
    public static class CalcTask
    {
        private int calls;
        
        @TaskDes(taskmgrID = 0, cmdCode = CMD_DOUBLE)
        public void doubleIt(AsnGetRsaKeyReq req, AsnPortTrunkRsp rsp, Task task)
        {
            rsp.result = req.userID.shiftLeft(1);
        }
        
        @TaskDes(taskmgrID = 1, cmdCode = CMD_SESSION)
        public void session(AsnGetRsaKeyReq req, AsnPortTrunkRsp rsp, Task task)
        {
            rsp.result = BigInteger.valueOf(++calls);
            if (calls == 1)
            {
                task.setTaskStatus(Task.TASK_STATE_WAITNEXT);
            }
        }
        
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
        assertEquals(0, mgr.registerTask(CalcTask.class));
        assertEquals(0, mgr.registerTask(DroppedTask.class));
    }
    
    private static int send(MSGHead head, long value, AsnPortTrunkRsp rsp)
    {
        AsnGetRsaKeyReq req = new AsnGetRsaKeyReq();
        req.userID = BigInteger.valueOf(value);
        IProxyService client = MsgProxy.getProxyService(CLIENT);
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
    public void waitNextTaskGetsFollowUpAndStaticTaskStays() throws InterruptedException
    {
        MSGHead head = MSGHeadBuilder.buildMSGHead(CMD_SESSION, SERVER);
        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        assertEquals(0, send(head, 0, rsp));
        assertEquals(1, rsp.result.intValue());
        // head now addresses the waiting task, which the task keeps once its response is out;
        // the follow-up then reaches the same handler object
        Map<Integer, Task> waiting = mgr.getTaskMgrMap().get(1).getTaskMap();
        for (int i = 0; i < 100 && !waiting.containsKey((int)head.cmdHandle); i++)
        {
            Thread.sleep(10);
        }
        assertEquals(0, send(head, 0, rsp));
        assertEquals(2, rsp.result.intValue());
        
        for (int expected = 1; expected <= 2; expected++)
        {
            assertEquals(0, send(MSGHeadBuilder.buildMSGHead(CMD_STATIC, SERVER, (byte)0, (char)5), 0, rsp));
            assertEquals(expected, rsp.result.intValue());
        }
    }
    
    @Test
    public void unknownModuleOrCommandGetsErrorResponse()
    {
        AsnPortTrunkRsp rsp = new AsnPortTrunkRsp();
        assertEquals(4, send(MSGHeadBuilder.buildMSGHead(CMD_DOUBLE, SERVER, (byte)9, '\0'), 1, rsp));
        assertEquals(0, mgr.unRegisterTask(DroppedTask.class));
        assertEquals(4, send(MSGHeadBuilder.buildMSGHead(CMD_DROPPED, SERVER), 1, rsp));
    }
    
    @Test
    public void registerBeforeInitFails()
    {
        TaskDispatcherMgr other = TaskDispatcherMgr.getInstance(new ProcessInfo((char)303, (char)1));
        assertEquals(TaskDispatcherMgr.REGIST_FAIL, other.registerTask(CalcTask.class));
    }
}
