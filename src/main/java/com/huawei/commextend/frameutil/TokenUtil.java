/*
 * Decides whether a token presented from a client IP is valid and caches positive answers in the
 * static tokens map. isValid decrypts the token unless told it is already plain, then looks up the
 * token-and-IP key. A missing or hour-old entry triggers verifyTokenACL, which requires the IP in
 * the token's third field, then isExist, which asks the security process by message. Only pairs
 * passing both are stored with the current time. A daemon Timer started on the first non-null
 * isValid call runs TimeoutScan every half hour to drop old entries.
 */
package com.huawei.commextend.frameutil;

import com.huawei.commextend.frameutil.asn.AsniMapRightCheckReq;
import com.huawei.commextend.frameutil.asn.AsniMapRightCheckRsp;
import com.huawei.commextend.security.RSACipherMgr;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.text.Normalizer;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * token操作类
 */
public final class TokenUtil
{
    /**
     * token最大有效时间
     */
    private static final long MAX_VALID_PERIOD = 3600000L;

    /**
     * token超时检测时间间隔（半小时）
     */
    private static final long DETECT_INTERVAL = 30 * 60 * 1000L;

    /**
     * token在SecurityProc中验证是否合法的命令码
     */
    private static final int CMDCODE_IS_TOKEN_VALID = 1163;

    /**
     * 访问SecurityProc需要使用的ProcID
     */
    private static final int SECURITY_PROCID = 52;

    /**
     * 已经验证合法的token缓存
     */
    private static Map<Object, Long> tokens = new ConcurrentHashMap<Object, Long>();

    /**
     * Logger
     */
    private static Logger logger = LoggerFactory.getLogger(TokenUtil.class.getName());

    /**
     * 超时检测定时器
     */
    private static Timer timer;

    /**
     * token分割项
     */
    private static final int TOKEN_ITEM_COUNT = 7;

    /**
     * 私有构造函数
     */
    private TokenUtil()
    {

    }

    private static byte[] decrypt(String decryByteStr)
    {
        // The caller treats a null result as a failed decryption.
        return RSACipherMgr.getInstance().getCipherOper().decrypt(decryByteStr);
    }

    /**
     * token验证接口 直接将token验证合法性
     * 
     * @param token
     *            token
     * @param clientIP
     *            clientIP
     * @return token合法性 <br>
     *         true：合法<br>
     *         false：不合法，返回false必须请求用户重新登录（重新获取token）
     */
    public static boolean isValid(Object token, String clientIP)
    {
        if (token != null)
        {
            // Delegates with no proxy service and no isFromClient flag, so the token is decrypted
            // and the default proxy is used.
            return isValid(token.toString(), null, clientIP);
        }
        else
        {
            // A null token reaches the null check below and yields false.
            return isValid(null, null, clientIP);
        }
    }

    /**
     * token验证接口 直接将token验证合法性
     * 
     * @param token
     *            token
     * @param proxyService
     *            通信接口
     * @param isFromClient
     *            true 代表是由客户端调用，对token不做解密<br>
     * @param clientIP
     *            clientIP
     * @return token合法性 <br>
     *         true：合法<br>
     *         false：不合法，返回false必须请求用户重新登录（重新获取token）
     */
    public static boolean isValid(String token,
            IProxyService proxyService,
            String clientIP,
            boolean... isFromClient)
    {

        boolean isFromClientFlag = false;
        // Only the first flag is read; with none given the token is treated as encrypted.
        if (isFromClient.length > 0)
        {
            isFromClientFlag = isFromClient[0];
        }
        if (token == null)
        {
            logger.error("token is null, return false");
            return false;
        }
        // The class lock makes the check and creation atomic, so concurrent first calls start one
        // timer; the true argument makes it a daemon thread.
        synchronized (TokenUtil.class)
        {
            if (timer == null)
            {
                timer = new Timer("token expired detection: " + System.currentTimeMillis(), true);
                // First scan runs one interval after creation, then every 30 minutes.
                timer.schedule(new TimeoutScan(), DETECT_INTERVAL, DETECT_INTERVAL);
            }
        }

        String tokenStr = null;
        // 如果是由内部调用，token本身就不用解密了，
        // 由前台定时访问server，也不用解密，防止server和前台同时解密token
        if (isFromClientFlag)
        {
            tokenStr = token;
        }
        else
        {
            byte[] tokenByte = decrypt(token);
            tokenStr = null == tokenByte ? null : new String(tokenByte);
            // A token that does not decrypt is used as given, so it still goes through the ACL and
            // remote checks.
            if (null == tokenStr)
            {
                // 如果解密失败，认为将结果作为解密后字符串
                tokenStr = token;
                logger.error("token dencrypt failed! reason: token is noe encrypt");
            }
        }

        String cacheKey = tokenStr + clientIP;
        Long cachedTime = tokens.get(cacheKey);
        // An entry younger than 3600000 ms returns true with no further checks; one stored at 0 ms
        // is accepted until 3600000 ms and rechecked after.
        if (cachedTime == null || System.currentTimeMillis() - cachedTime > MAX_VALID_PERIOD)
        {
            if (cachedTime != null)
            {
                // The stale entry is dropped first, so a failed recheck leaves nothing behind.
                tokens.remove(cacheKey);
            }
            // The local IP check runs first, so a mismatched IP never sends a message.
            if (!verifyTokenACL(tokenStr.getBytes(), clientIP))
            {
                return false;
            }
            if (isExist(tokenStr, proxyService))
            {
                // The timestamp is set only after a successful remote check; cache hits do not
                // extend it.
                tokens.put(cacheKey, System.currentTimeMillis());
                return true;
            }
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * token ACL验证接口
     * 
     * @param token
     *            token
     * @param terminalIP
     *            终端ip
     * @return token合法性 <br>
     *         true：合法<br>
     *         false：不合法
     */
    public static boolean verifyTokenACL(byte[] token, String terminalIP)
    {

        if (terminalIP == null)
        {
            return false;
        }

        String tokenStr = new String(token);
        String split = ";";
        String globalStr = Normalizer.normalize(tokenStr, Normalizer.Form.NFC);
        split = Normalizer.normalize(split, Normalizer.Form.NFC);
        String[] items = globalStr.split(split);
        // String.split drops trailing empty fields, so "a;b;ip;d;e;f;" yields 6 items and fails;
        // exactly seven are required.
        if (items == null || items.length != TOKEN_ITEM_COUNT)
        {
            return false;
        }
        boolean matchResult = terminalIP.equals(items[2]);
        if (!matchResult)
        {
            logger.error("token ACL verify fail, clientIp and tokenIp is different, tokenIP = "
                    + items[2] + ", clientIp = " + terminalIP);
        }
        return matchResult;
    }

    /**
     * 判断token是否已经缓存
     * 
     * @param token
     *            token
     * @return token合法性 <br>
     *         true：已缓存<br>
     *         false：未缓存
     */
    public static boolean isTokenInCache(String token, String clientIP)
    {
        // Checks presence, not age, so an expired entry not yet removed by TimeoutScan still
        // counts; the key uses the decrypted text from isValid.
        return tokens.containsKey(token + clientIP);
    }

    /**
     * 验证token在SecurityProc中是否合法
     * 
     * @param token
     *            token
     * @param proxyService
     *            通信接口，null则采用默认的通信接口
     * @return true：合法；false：不合法或通信失败
     */
    private static boolean isExist(Object token, IProxyService proxyService)
    {
        MSGHead msgHead = MSGHeadBuilder.createMSGHead(CMDCODE_IS_TOKEN_VALID);
        msgHead.receiverProcID = SECURITY_PROCID;
        msgHead.receiverModule = 0;

        AsniMapRightCheckReq req = new AsniMapRightCheckReq();
        req.token = token.toString().getBytes();

        if (proxyService == null)
        {
            proxyService =
                    MsgProxy.getProxyService(Configuration.getInstance().getDefaultProcessInfo());
        }

        AsniMapRightCheckRsp rsp = new AsniMapRightCheckRsp();
        int nRetCode = proxyService.sendMessage(msgHead, req, rsp);

        // A transport failure returns false, the same as a rejected token.
        if (0 != nRetCode)
        {
            logger.error("communicate failed: cmdCode = 1163, errorcode = " + nRetCode);
            return false;
        }
        if (0 != rsp.result.intValue())
        {
            logger.warn("invalid token");
        }

        // Only result 0 means valid.
        return 0 == rsp.result.intValue();

    }

    /**
     * token超时检测定时器实现类
     */
    private static class TimeoutScan extends TimerTask
    {
        @Override
        public void run()
        {
            // Iterates a copy so removals from the concurrent map don't affect the loop.
            Set<Map.Entry<Object, Long>> set =
                    new HashSet<Map.Entry<Object, Long>>(tokens.entrySet());

            for (Map.Entry<Object, Long> e : set)
            {
                if (System.currentTimeMillis() - e.getValue() > MAX_VALID_PERIOD)
                {
                    tokens.remove(e.getKey());
                }
            }

            // The count is snapshot size minus current size, so entries added during the scan
            // lower it.
            logger.info(set.size() - tokens.size() + " tokens expired and are removed");
        }
    }

}
