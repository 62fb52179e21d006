/*
 * Decodes each packet that arrives under the deployment-notify command code into a fresh
 * QAsnDeploymentNotify and passes it to NotifyMgr's registered handlers. A packet that fails to
 * decode is only logged, so handlers never see it.
 */
package com.huawei.commextend.deployment.notifymgr;

import com.huawei.commextend.deployment.notifymgr.asn.QAsnDeploymentNotify;
import com.huawei.communicate.core.MSGPacketExt;
import com.huawei.communicate.util.asn.AsnCoder;
import com.huawei.communicate.util.receive.AbstractLiteReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * 消息接收实现
 * </p>
 * 
 */
class NotifyMsgReceiver extends AbstractLiteReceiver {

	protected void processMessage(MSGPacketExt packet) {
		QAsnDeploymentNotify notify = new QAsnDeploymentNotify();
		// The fresh object means targetip stays null unless the packet carries it.
		if (AsnCoder.deserialize(packet.getData(), notify)) {
			// 处理消息通知
			NotifyMgr.notifyHandler(notify);
		} else {
			Logger log = LoggerFactory.getLogger(NotifyMsgReceiver.class);
			log.error("Deployment Notify Asn1 Decode fail!");
		}
	}
}
