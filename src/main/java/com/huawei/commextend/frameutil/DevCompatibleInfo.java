/*
 * Holds one device compatibility record: a device's system OID and version, the OID, version and
 * VRCB value it is compatible with, and a product name. DevCompatibleInfoUtil writes lists of
 * these to the database and fills them back in by OID.
 */
package com.huawei.commextend.frameutil;

public class DevCompatibleInfo
{
    private String hwSysOid;
    private String hwVersion;
    private String hwCompatibleSysOid;
    private String hwCompatibleVersion;
    private String hwCompatibleVRCB;
    private String hwProductName;
    
    public void setHwSysOid(String hwSysOid)
    {
        this.hwSysOid = hwSysOid;
    }

    public String getHwSysOid()
    {
        return hwSysOid;
    }

    public void setHwCompatibleSysOid(String hwCompatibleSysOid)
    {
        this.hwCompatibleSysOid = hwCompatibleSysOid;
    }

    public String getHwCompatibleSysOid()
    {
        return hwCompatibleSysOid;
    }

    public void setHwCompatibleVersion(String hwCompatibleVersion)
    {
        this.hwCompatibleVersion = hwCompatibleVersion;
    }

    public String getHwCompatibleVersion()
    {
        return hwCompatibleVersion;
    }

    public void setHwCompatibleVRCB(String hwCompatibleVRCB)
    {
        this.hwCompatibleVRCB = hwCompatibleVRCB;
    }

    public String getHwCompatibleVRCB()
    {
        return hwCompatibleVRCB;
    }

    public void setHwProductName(String hwProductName)
    {
        this.hwProductName = hwProductName;
    }

    public String getHwProductName()
    {
        return hwProductName;
    }

    public void setHwVersion(String hwVersion)
    {
        this.hwVersion = hwVersion;
    }

    public String getHwVersion()
    {
        return hwVersion;
    }
    
    /**
     * Equality and hash use hwSysOid alone, so records that differ only in version or
     * compatibility data count as equal. hwSysOid must be set first, because both methods call it
     * directly and a null value throws NullPointerException.
     */
    public int hashCode()
    {
        return hwSysOid.hashCode();
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj instanceof DevCompatibleInfo)
        {
            DevCompatibleInfo info = (DevCompatibleInfo)obj;
            return hwSysOid.equals(info.getHwSysOid());
        }
        else
        {
            return false;
        }
    }
    
}
