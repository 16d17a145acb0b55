/*
 * Holds permission name strings as constants in the nested permission class, so code can refer to
 * them by field.
 */
package com.taldenix.android;

public final class Manifest {
    
    public static final class permission {
        
        public static final String ACCESS_DOWNLOAD_MANAGER = "android.permission.ACCESS_DOWNLOAD_MANAGER";
        
        public static final String TaldenixAccountProvider = "com.taldenix.android.TaldenixAccountProvider";
    }
}
