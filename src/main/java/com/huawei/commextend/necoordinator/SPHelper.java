/*
 * Binds stored-procedure parameters onto a CallableStatement and reads output values back after
 * execution. convertParameter picks a handler by the parameter's SQL type. Each handler sets the
 * input value, registers the output type, or does both, depending on whether the parameter is IN,
 * IN_OUT or otherwise. fillOutputParameter is the later counterpart and copies results back into
 * IN_OUT and OUT parameters at the same position. Failures on either path are logged and not
 * rethrown.
 */
package com.huawei.commextend.necoordinator;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.LoggerFactory;

final class SPHelper
{
    private SPHelper()
    {
        
    }
    
    /**
     * num is the 1-based JDBC parameter position. Any SQL type other than INTEGER, FLOAT or
     * VARCHAR leaves the slot untouched without logging.
     */
    static void convertParameter(CallableStatement cstmt, int num,
            SPParameter para)
    {
        try
        {
            switch(para.getType())
            {
                case Types.INTEGER:
                    convertToInteger(cstmt, num, para);
                    break;
                case Types.FLOAT:
                    convertToFloat(cstmt, num, para);
                    break;
                case Types.VARCHAR:
                    convertToVarChar(cstmt, num, para);
                    break;
                default:
            }
        }
        catch(Exception e)
        {
            LoggerFactory.getLogger(SPHelper.class).error("convertParameter error,type:" + para.getType() + ",parameterType:" + para.getParameterType(), e);
        }
    }
    
    /**
     * For IN and IN_OUT the value must be an Integer: null fails on unboxing and another class
     * throws ClassCastException, and convertParameter catches both. Every other parameter type is
     * only registered as an output.
     */
    static void convertToInteger(CallableStatement cstmt,int num,SPParameter para) throws SQLException
    {            
        if(para.getParameterType() == SPParameterType.IN)
        {
            cstmt.setInt(num, (Integer) para.getValue());
        }
        else if(para.getParameterType() == SPParameterType.IN_OUT)
        {
            cstmt.registerOutParameter(num, Types.INTEGER);
            cstmt.setInt(num, (Integer) para.getValue());               
        }
        else
        {
            cstmt.registerOutParameter(num, Types.INTEGER);
        }
    }
    
    /**
     * Follows the integer handler's pattern, with a Float value and Types.FLOAT.
     */
    static void convertToFloat(CallableStatement cstmt,int num,SPParameter para) throws SQLException
    {            
        if(para.getParameterType() == SPParameterType.IN)
        {
            cstmt.setFloat(num, (Float) para.getValue());
        }
        else if(para.getParameterType() == SPParameterType.IN_OUT)
        {
            cstmt.registerOutParameter(num, Types.FLOAT);
            cstmt.setFloat(num, (Float) para.getValue());               
        }
        else
        {
            cstmt.registerOutParameter(num, Types.FLOAT);
        }
    }
    
    /**
     * Follows the same pattern with a String value and Types.VARCHAR; here a null value reaches
     * setString without unboxing.
     */
    static void convertToVarChar(CallableStatement cstmt,int num,SPParameter para) throws SQLException
    {            
        if(para.getParameterType() == SPParameterType.IN)
        {
            cstmt.setString(num, (String) para.getValue());
        }
        else if(para.getParameterType() == SPParameterType.IN_OUT)
        {
            cstmt.registerOutParameter(num, Types.VARCHAR);
            cstmt.setString(num, (String) para.getValue());   
        }
        else
        {
            cstmt.registerOutParameter(num, Types.VARCHAR);
        }
    }

    static void fillOutputParameter(CallableStatement cstmt, int num,
            SPParameter para)
    {
        try
        {
            if(para.getParameterType() == SPParameterType.IN_OUT
                    || para.getParameterType() == SPParameterType.OUT)
            {
                // Only IN_OUT and OUT parameters are overwritten, so IN values keep what the
                // caller supplied.
                para.setValue(cstmt.getObject(num));
            }
        }
        catch(Exception e)
        {
            LoggerFactory.getLogger(SPHelper.class).error("Fill output parameter error.", e);
        }            
    } 
}
