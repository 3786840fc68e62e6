package com.fenvolia.common.tasker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a getter whose value is handed to Tasker as a local variable. Without a Name the variable
 * is named after the getter ("getDateTime" gives "datetime"); Multiple marks an array.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TaskerVariable {
    String Label();

    String Name() default "";

    boolean Multiple() default false;

    String HtmlLabel() default "";
}
