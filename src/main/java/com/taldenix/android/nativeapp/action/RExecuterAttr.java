/*
 * Runtime-visible method annotation listing the action strings a method handles; when omitted,
 * handleAction holds the single empty string DEF_HANDLE_ACTION_NONE.
 */
package com.taldenix.android.nativeapp.action;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * the action to handle.
 * 
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RExecuterAttr {
	public final static String DEF_HANDLE_ACTION_NONE ="";
	
    String[] handleAction() default DEF_HANDLE_ACTION_NONE;//添加一个默认值  
}
