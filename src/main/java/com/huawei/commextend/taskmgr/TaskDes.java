package com.huawei.commextend.taskmgr;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because registration reads this annotation by reflection on public
 * methods. A taskID of 1 to 20 marks a static task.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.METHOD })
/**
 * This class is the annotation for the class of command process.
 */
public @interface TaskDes
{
    
    /**
     * Initialize the task manager id to which the class belongs.
     * @return the task manager id to which the class belongs
     */
    int taskmgrID();
    
    /**
     * Initialize the task id corresponding to the class.
     * @return the task id corresponding to the class.
     */
    int taskID() default 0;
    
    /**
     * Initialize the command code associated with the class.
     * @return The command code associated to the class.
     */
    int cmdCode();
}
