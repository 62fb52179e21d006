/*
 * Keeps one process-wide RSA public and private key pair, fetched on demand from another process.
 * The synchronized getters call initKey whenever the key they check is still null. initKey sends
 * an AsnGetRsaKeyReq through the proxy service and parses the hex text in the response into key
 * specs. It then passes those specs to setPubKey and setPrivateKey, which build the keys with the
 * RSA KeyFactory. A failed send, a non-zero result or a key-building error is only logged, so the
 * field stays null and the next getter call tries again. getCipherOper hands out RSACipherOper
 * objects, which read the keys through getInstance.
 */
package com.huawei.commextend.security;

import com.huawei.commextend.frameutil.DBInfoQuery;
import com.huawei.communicate.core.Configuration;
import com.huawei.communicate.core.MSGHead;
import com.huawei.communicate.proxy.IProxyService;
import com.huawei.communicate.proxy.MSGHeadBuilder;
import com.huawei.communicate.proxy.MsgProxy;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RSACipherMgr {
    
    /**
     * The single instance is created when the class loads and returned by getInstance.
     */
    private static RSACipherMgr instance = new RSACipherMgr();
    
    /**
     * Receiver process ID placed in the request header by initKey.
     */
    private static char DAM_PROCID = 2984; 
    
    /**
     * Command code passed to createMSGHead for the key request.
     */
    private static final int FRAMECMDCODE_GET_RSA_KEY = 4193199;
    
	private static final Logger log = LoggerFactory.getLogger(DBInfoQuery.class);
    
    /**
     * Stays null until setPubKey succeeds, and getPubKeySpec and getPubKey use it as the trigger
     * for initKey.
     */
    private PublicKey pubkey = null;
    
    private RSAPublicKeySpec pubKeySpec = null;
    
    private PrivateKey privateKey = null;
    
	public static RSACipherMgr getInstance(){
	    return instance;
	}
	
	public void initKey(){
        MSGHead msgHead = MSGHeadBuilder.createMSGHead(FRAMECMDCODE_GET_RSA_KEY);
        msgHead.receiverProcID = DAM_PROCID;
        msgHead.receiverProcHandle = 0;
        msgHead.receiverModule = 0;

        AsnGetRsaKeyReq req = new AsnGetRsaKeyReq();
        // The request always carries the fixed user ID 10.
        req.userID = BigInteger.valueOf(10l);
        AsnGetRsaKeyRsp rsp = new AsnGetRsaKeyRsp();
        
        IProxyService proxyService = MsgProxy.getProxyService(Configuration.getInstance().getDefaultProcessInfo());
        // sendMessage fills rsp. A non-zero return means the exchange failed, so the method
        // returns and leaves the keys unchanged.
        int retcode = proxyService.sendMessage(msgHead, req, rsp);
        if (retcode != 0) {
            log.error("init RSA Key send message fail, msg code is " + retcode);
            return;
        }
        
        // Even after a successful send, the response's own result must be zero before its key data
        // is used.
        if (rsp.result.intValue() != 0) {
            log.error("init RSA Key dam query fail, resultCode is =" + rsp.result.intValue());
            return;
        }
        
        // The key bytes are decoded as text with the platform default charset and parsed in base
        // 16. For example, the bytes of "10001" give the exponent 65537. Text that is not hex
        // makes the BigInteger constructor throw NumberFormatException, which propagates out of
        // initKey.
        String modulusStr = new String(rsp.publicKey.modulus);
        String exponentStr = new String(rsp.publicKey.exponent);
        BigInteger modulus = new BigInteger(modulusStr, 16);
        BigInteger exponent = new BigInteger(exponentStr, 16);
        this.pubKeySpec = new RSAPublicKeySpec(modulus, exponent);
        setPubKey(pubKeySpec);

          
        String priModulusStr = new String(rsp.privateKey.modulus);
        String priExponentStr = new String(rsp.privateKey.exponent);
        BigInteger priModulus = new BigInteger(priModulusStr, 16);
        BigInteger priExponent = new BigInteger(priExponentStr, 16);
        // The private key is built from the modulus and private exponent only, without CRT
        // components.
        RSAPrivateKeySpec priKeySpec = new RSAPrivateKeySpec(priModulus,priExponent);
        setPrivateKey(priKeySpec);
        
	}
	
    public void setPubKey(RSAPublicKeySpec pubKeySpec){
	    try{
	        this.pubKeySpec = pubKeySpec;
	        // If generatePublic throws, the error is logged and pubkey keeps its old value,
	        // although pubKeySpec has already been replaced.
	        KeyFactory fact = KeyFactory.getInstance("RSA");
	        pubkey = fact.generatePublic(pubKeySpec);
	    }catch(Exception e){
	        log.error("init PubKey Key fail",e);
	    }
	}
    
    public void setPrivateKey(RSAPrivateKeySpec privateKeySpec){
        try{
            KeyFactory fact = KeyFactory.getInstance("RSA");
            privateKey = fact.generatePrivate(privateKeySpec);
        }catch(Exception e){
            log.error("init PubKey Key fail",e);
        }
    }
	
    /**
     * Returns the stored spec and fetches the keys first when pubkey is null. It returns null if
     * that fetch failed before any spec was set.
     */
    public synchronized  RSAPublicKeySpec getPubKeySpec(){
        if ( pubkey == null ){ 
            initKey();
        }
	    return this.pubKeySpec;
	}

	
	synchronized PublicKey getPubKey(){
    	if(pubkey==null){
            initKey();
        }
	    return pubkey;
	    
	}
    
    
    /**
     * Checks only privateKey, so a missing private key reruns initKey, which also rebuilds the
     * public key.
     */
    synchronized PrivateKey getPrivateKey(){
        if(privateKey==null){
            initKey();
        }
        return privateKey;
        
    }

	
	/**
	 * Each call creates a new RSACipherOper; all of them share the keys held by the single
	 * instance.
	 */
	public IRSACipherOper getCipherOper(){
	    return new RSACipherOper();
	}
}
