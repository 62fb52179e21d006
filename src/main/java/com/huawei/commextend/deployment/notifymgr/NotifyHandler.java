package com.huawei.commextend.deployment.notifymgr;

import com.huawei.commextend.deployment.notifymgr.asn.QAsnDeploymentNotify;

/**
 * <p>
 * 部署变更通知处理接口
 * </p>
 * 
 */
public interface NotifyHandler
{
    /**
     * 处理部署变更通知
     * 
     * @param notify 消息
     */
    void handleNotify(QAsnDeploymentNotify notify);
}
