/*
 * Stand-in for the messaging framework of the management system: the identity of a process on
 * the in-JVM message bus (process ID and process handle).
 */
package com.huawei.communicate.core.info;

import java.util.Objects;

public class ProcessInfo
{
    private Character procID;

    private Character procHandle;

    public ProcessInfo()
    {
        this('\0', '\0');
    }

    public ProcessInfo(Character procID, Character procHandle)
    {
        this.procID = procID;
        this.procHandle = procHandle;
    }

    public Character getProcID()
    {
        return procID;
    }

    public void setProcID(Character procID)
    {
        this.procID = procID;
    }

    public Character getProcHandle()
    {
        return procHandle;
    }

    @Override
    public boolean equals(Object obj)
    {
        return obj instanceof ProcessInfo && Objects.equals(procID, ((ProcessInfo)obj).procID)
            && Objects.equals(procHandle, ((ProcessInfo)obj).procHandle);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(procID, procHandle);
    }

    @Override
    public String toString()
    {
        return "ProcessInfo(procID=" + (int)procID + ",procHandle=" + (int)procHandle + ")";
    }
}
