/*
 * Reads an EMS prefix from emsflag.cfg under IMAP_ROOT and uses it to add or strip an
 * "EM=<prefix>," head on FDN strings. getEMSFlag reads the file and keeps the result in the static
 * myEmsFlag. appendEMSFlag and removeEMSFlag share that value whenever the caller passes no prefix
 * of its own. A failed read or an empty result is not kept, so the next call reads the file again.
 */
package com.huawei.commextend.frameutil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ems fdn前缀从emsflag.cfg文件中读取（取最后一个非空行）
 * 默认样式是em=xxx,epme=xxx,dn=xx...
 */
public class EMSFDNUtil
{
    /**
     * Built once at class load; if IMAP_ROOT is unset, getenv returns null and the path starts
     * with "null".
     */
    private static final String EMS_FILE_PATH = System.getenv("IMAP_ROOT")
            + "/etc/unitedmgr/emsflag/emsflag.cfg";

    private static String myEmsFlag = "";

    private static Logger log = LoggerFactory.getLogger(EMSFDNUtil.class);
    /**
     * 读取emsflag前缀
     * 
     * @return EMS fdn前缀信息
     */
    public static String getEMSFlag()
    {
        // Only a non-empty value counts as cached; until a read yields text, every call reopens
        // the file.
        if (null != myEmsFlag && !myEmsFlag.isEmpty())
        {
            return myEmsFlag;
        }
        
        String emsFlag = "";
        BufferedReader bufferedReader = null;
        try
        {
            bufferedReader = new BufferedReader(new FileReader(new File(EMS_FILE_PATH)));
            String currentString = bufferedReader.readLine();
            while (currentString != null)
            {
                // Emptiness is tested before trim, so a line of only spaces still replaces the
                // earlier value, leaving "" after trimming.
                if (null != currentString && !currentString.isEmpty())
                {
                    // Each non-empty line overwrites the previous one, so the last wins: for lines
                    // "a", "", "b" the result is "b".
                    emsFlag = currentString.trim();
                }
                currentString = bufferedReader.readLine();
            }
        }
        catch (Exception e)
        {
            // A missing or unreadable file is only logged; emsFlag keeps what was read so far,
            // often "".
            log.error("fail to read file", e);
        }
        finally
        {
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (Exception e)
                {
                    log.error("fail to close file", e);
                }
            }
        }

        if (null != emsFlag)
        {
            myEmsFlag = emsFlag;
        }
        
        return myEmsFlag;
    }
    
    /**
     * 读取出EMSFLAG后增加fdn前缀
     * @param inputFDN 输入fdn，必须为社区fdn
     * @param emsFlag EMSFDN，如果做了特殊处理输入
     * @return 增加ems前缀以后的fdn信息
     */
    public static String appendEMSFlag(String inputFDN, String ... emsFlag)
    {
        String currentEmsFlag = "";
        if (emsFlag.length > 0)
        {
            // A prefix from the caller takes precedence and leaves the cache untouched; arguments
            // after the first are ignored.
            currentEmsFlag = emsFlag[0]; 
        }
        else
        {
            currentEmsFlag = getEMSFlag();
        }
        
        // Example: prefix "X" and input "ne=1" give "EM=X,ne=1".
        return  "EM=" + currentEmsFlag + "," + inputFDN;    
    }
    
    /**
     * 读取出EMSFLAG后去掉fdn前缀
     * @param inputFDN 输入fdn,必须为EMS fdn
     * @param emsFlag EMSFDN，如果做了特殊处理输入
     * @return 去掉ems前缀以后的fdn信息，如果失败则返回原有字符串
     */
    public static String removeEMSFlag(String inputFDN, String ... emsFlag)
    {
        String currentEmsFlag = "";
        if (emsFlag.length > 0)
        {
            currentEmsFlag = emsFlag[0]; 
        }
        else
        {
            currentEmsFlag = getEMSFlag();
        }
        
        // The head may match anywhere in the input, not only at index 0; if it is absent the input
        // is returned unchanged.
        int headIndex = inputFDN.indexOf("EM=" + currentEmsFlag);
        if (headIndex < 0)
        {
            return inputFDN;
        }

        // Everything after the first comma following the matched head is returned; with no such
        // comma splitIndex is -1 and substring(0) returns the whole input. Example: "EM=X,ne=1"
        // with prefix "X": head at 0, length 4, comma at 4, result "ne=1".
        int splitIndex = inputFDN.indexOf(",", headIndex + ("EM=" + currentEmsFlag).length());
        return inputFDN.substring(splitIndex + 1, inputFDN.length());
    }
    
    /**
     * 一个简单的测试case
     * @param args
     */
    public static void main(String [] args)
    {
        // With an empty cached prefix, "EM=" is found at 0 and this prints "testnode"; with a
        // prefix not in the input, the input is printed as is.
        System.out.println(removeEMSFlag("EM=12212weqrq,testnode"));
        System.out.println(appendEMSFlag("testnode", getEMSFlag()));
    }
}
