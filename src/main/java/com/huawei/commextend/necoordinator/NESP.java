/*
 * Describes a stored-procedure call by name, number, parameter list and result. Equality and hash
 * use only the name and number, so two instances with different parameters or results compare
 * equal.
 */
package com.huawei.commextend.necoordinator;

import java.util.ArrayList;
import java.util.List;

class NESP{

    /** 存储过程名 */
    String spName;

    /** 存储过程编号 */
    int userSPNo;

    /** 执行结果 */
    int result = 0;

    /** 存储过程参数 */
    List<SPParameter> paras = new ArrayList<SPParameter>();

    /**
     * 构造函数
     * 
     * @param spName spName
     * @param userSPNo userSPNo
     */
    public NESP(String spName, int userSPNo){
        this.spName = spName;
        this.userSPNo = userSPNo;
    }

    /**
     * 带参数构造方法
     * 
     * @param spName spName
     * @param userSPNo userSPNo
     * @param paras paras
     */
    public NESP(String spName, int userSPNo, List<SPParameter> paras){
        this.spName = spName;
        this.userSPNo = userSPNo;
        // Stores the caller's list itself, so later changes through either reference are seen by
        // both; a null argument leaves paras null.
        this.paras = paras;
    }

    /**
     * hashCode
     * 
     * @return hashCode的值
     */
    public int hashCode(){
        final int prime = 31;
        int result = 1;
        // Combines the name hash, or 0 for a null name, with the number, matching equals; a null
        // name with number 5 gives 31 × 31 + 5 = 966.
        result = prime * result + ((spName == null) ? 0 : spName.hashCode());
        result = prime * result + userSPNo;
        return result;
    }

    /**
     * equals方法
     * 
     * @param obj obj
     * @return 结果
     */
    public boolean equals(Object obj){
        if(this == obj){
            return true;
        }
        if(obj == null){
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals an NESP.
        if(getClass() != obj.getClass()){
            return false;
        }
        NESP other = (NESP) obj;
        if(spName == null){
            if(other.spName != null){
                return false;
            }
        }
        else if(!spName.equals(other.spName)){
            return false;
        }
        if(userSPNo != other.userSPNo){
            return false;
        }
        return true;
    }

}
