/*
 * Sends asynchronous notifications to the coordinator process about service startup and about
 * network elements being created, deleted or moved between manager processes. Instances are cached
 * per ProcessInfo in a static HashMap guarded by the class lock. An instance's procInfo picks the
 * proxy service for most sends and the default source process in payloads. Each element
 * notification packs device IDs with source and sink process IDs through getAsnDevIDList and adds
 * a header from buildMSGHead. It then returns the proxy's result code without waiting for a reply.
 * Single-ID overloads wrap the ID in a one-element list and delegate.
 */
package com.huawei.commextend.necoordinator;

import com.huawei.commextend.necoordinator.asn.AsnProcID;
import com.huawei.communicate.asn1.AsnDevIDListOfNEMgr;
import com.huawei.communicate.asn1.AsnFrameProcID;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.core.info.ProcessInfo;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 获取NEMgr位置的相关信息。该类按进程信息缓存实例，供多个进程共用。 */
public final class NECoordinatorService{

    /** 本服务所属的进程信息 */
    private ProcessInfo procInfo = null;

    /** ProcessInfo为key,NECoordinatorService为value的实例缓存 */
    private static Map<ProcessInfo, NECoordinatorService> serviceCache = new HashMap<ProcessInfo, NECoordinatorService>();

    /**
     * 根据进程信息获取NECoordinatorService实例。
     * 
     * @param procInfo 访问数据库的进程的ProcessInfo
     * @return NECoordinatorService 返回该进程信息对应的实例
     */
    public static synchronized NECoordinatorService getInstance(
            ProcessInfo procInfo){
        // Looks up first and creates only on a miss, so repeated calls with equal ProcessInfo
        // values return the same instance; this depends on ProcessInfo's equals and hashCode.
        NECoordinatorService service = serviceCache.get(procInfo);
        if(null != service){
            return service;
        }
        service = new NECoordinatorService(procInfo);
        serviceCache.put(procInfo, service);
        return service;
    }

    /**
     * 移除缓存中指定procInfo的service对象
     * 
     * @param procInfo 进程信息
     */
    public void removeService(ProcessInfo procInfo){
        // Holds the same class monitor as getInstance, so removal never interleaves with a lookup
        // or insert on the HashMap. The key is the argument, not this instance's procInfo. After
        // removal, the next getInstance with that key builds a new instance.
        synchronized(NECoordinatorService.class){
            serviceCache.remove(procInfo);
        }
    }

    /**
     * 构造函数
     * 
     * @param procInfo 请求的进程信息
     */
    private NECoordinatorService(ProcessInfo procInfo){
        this.procInfo = procInfo;
    }

    /**
     * 通知NECoordinatorServer服务启动
     * 
     * @return 操作结果
     */
    public int notifyNEMgrSvrStartup(){
        // The startup payload carries this process's ID and handle, taken as char values.
        AsnProcID asnProcId = new AsnProcID();
        asnProcId.procType = procInfo.getProcID().charValue();
        asnProcId.procHandle = procInfo.getProcHandle().charValue();

        // The callback argument is null and the result is whatever sendAsyncMessage returns.
        return MsgProxy
            .getProxyService(procInfo)
            .sendAsyncMessage(
                    buildMSGHead(NECoordinatorConstants.CmdCode.NOTIFY_NEMGR_STARTUP),
                    asnProcId, null);
    }

    /**
     * 同步数据到NECoordinatorServer服务,提供新服务启动时调用
     * 
     * @param devID 网元设备ID
     * @param targetProcess NEMgr服务的目标进程
     * @return 操作结果
     */
    public int notifyNETransfer(int devID, ProcessInfo targetProcess){
        // Wraps one ID, so 42 becomes the list [42] and the empty-list check in
        // notifyNEListTransfer never applies on this path.
        List<BigInteger> devIDList = new ArrayList<BigInteger>();
        devIDList.add(BigInteger.valueOf(devID));
        return notifyNEListTransfer(devIDList, targetProcess);
    }

    /**
     * 同步数据到NECoordinatorServer服务,提供新服务启动时调用
     * 
     * @param devIDList 网元设备ID列表
     * @param targetProcess 新NEMgr分配的进程
     * @return 操作结果
     */
    public int notifyNEListTransfer(List<BigInteger> devIDList,
            ProcessInfo targetProcess){
        // A null or empty list returns 0 without sending anything.
        if(null == devIDList || devIDList.isEmpty()){
            return 0;
        }
        /* 组包 */
        AsnDevIDListOfNEMgr devIDListAsn = getAsnDevIDList(devIDList,
                this.procInfo, targetProcess);
        // Goes through the proxy service of targetProcess rather than this instance's procInfo,
        // while this instance's procInfo is written as the source in the payload.
        return MsgProxy
            .getProxyService(targetProcess)
            .sendAsyncMessage(
                    buildMSGHead(NECoordinatorConstants.CmdCode.NOTIFY_NEMGR_TRANS_NE),
                    devIDListAsn, null);
    }

    /**
     * 通知NECoordinatorServer服务迁移网元
     * 
     * @param devID 网元设备ID
     * @param srcProcInfo 请求进程ProcessInfo
     * @param snkProcInfo 目标进程ProcessInfo
     * @return 操作结果
     */
    public int notifyNETransfer(int devID, ProcessInfo srcProcInfo,
            ProcessInfo snkProcInfo){
        List<BigInteger> devIDList = new ArrayList<BigInteger>();
        devIDList.add(BigInteger.valueOf(devID));
        return notifyNETransfer(devIDList, srcProcInfo, snkProcInfo);
    }

    /**
     * 通知NECoordinatorServer服务迁移多个网元
     * 
     * @param devIDList 网元设备ID列表
     * @param srcProcInfo 请求进程ProcessInfo
     * @param snkProcInfo 目标进程ProcessInfo
     * @return 操作结果
     */
    public int notifyNETransfer(List<BigInteger> devIDList,
            ProcessInfo srcProcInfo, ProcessInfo snkProcInfo){
        if(null == devIDList || devIDList.isEmpty()){
            return 0;
        }
        /* 组包 */
        AsnDevIDListOfNEMgr devIDListAsn = getAsnDevIDList(devIDList,
                srcProcInfo, snkProcInfo);
        // Sent through this instance's proxy service even though the caller supplies both source
        // and sink, which need not be this process.
        return MsgProxy
            .getProxyService(procInfo)
            .sendAsyncMessage(
                    buildMSGHead(NECoordinatorConstants.CmdCode.NOTIFY_NEMGR_TRANS_NE),
                    devIDListAsn, null);
    }

  


    /**
     * 通知NECoordinatorServer删除网元信息
     * 
     * @param devID 网元设备ID
     * @return 操作结果
     */
    public int notifyNEDelete(int devID){
        // This process is both source and sink, and the one-element list means a message is always
        // sent.
        List<BigInteger> devIDList = new ArrayList<BigInteger>();
        devIDList.add(BigInteger.valueOf(devID));
        /* 组包 */
        AsnDevIDListOfNEMgr devIDListAsn = getAsnDevIDList(devIDList,
                this.procInfo, this.procInfo);
        return MsgProxy
            .getProxyService(procInfo)
            .sendAsyncMessage(
                    buildMSGHead(NECoordinatorConstants.CmdCode.NOTIFY_NEMGR_DEL_NE),
                    devIDListAsn, null);
    }

    /**
     * 通知NECoordinatorServer服务新增网元信息
     * 
     * @param devID 网元设备ID
     * @return 操作结果
     */
    public int notifyNECreate(int devID){
        // Defaults the owner to this instance's process.
        return notifyNECreate(devID, this.procInfo);
    }

    /**
     * 通知NECoordinatorServer服务新增网元信息
     * 
     * @param devID 网元设备ID
     * @param ownerEMProcID 宿主NEMgr的进程信息
     * @return 操作结果
     */
    public int notifyNECreate(int devID, ProcessInfo ownerEMProcID){
        List<BigInteger> devIDList = new ArrayList<BigInteger>();
        devIDList.add(BigInteger.valueOf(devID));

        return notifyNECreate(devIDList, ownerEMProcID);
    }

    /**
     * 通知NECoordinatorServer服务新增网元信息
     * 
     * @param devIDList 网元设备ID列表
     * @param ownerEMProcID 宿主NEMgr的进程信息
     * @return 操作结果
     */
    public int notifyNECreate(List<BigInteger> devIDList,
            ProcessInfo ownerEMProcID){
        if(null == devIDList || devIDList.isEmpty()){
            return 0;
        }
        // The owner is written as both source and sink, while the message still goes out through
        // this instance's proxy service.
        AsnDevIDListOfNEMgr devIDListAsn = getAsnDevIDList(devIDList,
                ownerEMProcID, ownerEMProcID);

        return MsgProxy.getProxyService(procInfo).sendAsyncMessage(
                buildMSGHead(NECoordinatorConstants.CmdCode.NOTIFY_NEMGR_ADD_NE),
                devIDListAsn, null);
    }

    /**
     * 
     * @param devIDList 网元devID
     * @param srcProcessInfo 源进程信息
     * @param snkProcessInfo 目标进程信息
     * @return 转换后的AsnDevIDListOfNEMgr
     */
    private AsnDevIDListOfNEMgr getAsnDevIDList(List<BigInteger> devIDList,
            ProcessInfo srcProcessInfo, ProcessInfo snkProcessInfo){
        // srcProcID is written in place, so this relies on the AsnDevIDListOfNEMgr constructor
        // having created it; snkProcID is assigned a new AsnFrameProcID before its fields are set.
        AsnDevIDListOfNEMgr asnDevIdList = new AsnDevIDListOfNEMgr();
        asnDevIdList.srcProcID.procType = srcProcessInfo.getProcID()
            .charValue();
        asnDevIdList.srcProcID.procHandle = srcProcessInfo.getProcHandle()
            .charValue();

        asnDevIdList.snkProcID = new AsnFrameProcID();
        asnDevIdList.snkProcID.procType = snkProcessInfo.getProcID()
            .charValue();
        asnDevIdList.snkProcID.procHandle = snkProcessInfo.getProcHandle()
            .charValue();

        // Appends the caller's BigInteger IDs to the message's own list; the caller's list is not
        // changed.
        asnDevIdList.devIDList.addAll(devIDList);

        return asnDevIdList;
    }

    /**
     * 创建一个目标进程为NECoordinatorServer消息进程、接收模块为模块0的消息头。
     * 
     * @param cmdCode 消息码
     * @return 创建的消息头
     */
    static MSGHead buildMSGHead(int cmdCode){
        // Uses RECEIVERMODULEID, module 0, as the receiver module.
        return buildMSGHead(cmdCode, NECoordinatorConstants.ProcessDefine.RECEIVERMODULEID);
    }

    /**
     * 创建一个目标进程为NECoordinatorServer消息进程、接收模块为指定模块的消息头。
     * 
     * @param cmdCode 消息码
     * @param moduleID 目的进程中的模块ID
     * @return 创建的消息头
     */
    static MSGHead buildMSGHead(int cmdCode, byte moduleID){
        // Only the receiver process ID and module are set here; every other header field keeps
        // what MSGHeadBuilder.createMSGHead produced.
        MSGHead head = MSGHeadBuilder.createMSGHead(cmdCode);
        head.receiverProcID = NECoordinatorConstants.ProcessDefine.U2KRECPROCID;
        head.receiverModule = moduleID;
        return head;
    }

}
