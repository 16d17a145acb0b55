/*
 * Contract that maps an action string to another string and to a method name.
 */
package com.taldenix.android.nativeapp.action;

public interface IMethodActionConvertor {
    public String transmuteActionFromName(String action);
    
    public String getActionMethodName(String action);
}
