/*
 * Holds the content URI for user data, plus private type, package, date and broadcast-action
 * strings.
 */
package com.priteria.sdk.data;

import android.net.Uri;

public final class DataConstants {
	
    public static final Uri USER_DATA_URI = Uri.parse("content://com.priteria.smc.userdata");
    
    private static String TYPE_ALL = "all";
    private static String TYPE_ITEM = "item";
    private static String TYPE_USER_ALL = "userAll";
    private static String TYPE_USER_ITEM = "userItem";
    private static String ONLINE_STATUS = "online_status";
    private static String POLICE_LAUNCHER_PACKAGE = "org.dorrilin.policelauncher6";
    private static String DORRILIN_SERVICE_PACKAGE = "com.dorrilin.hitomservice";
    private static String DEFAULT_DATE = "2000-01-01 00:00:00";
    /**
     * These two action strings are the ones DataChangeReceiver matches in onReceive, so a change
     * to either must be made there too.
     */
    private static String USER_DATA_CHANGE_ACTION = "com.priteria.userdata.change";
    private static String CORE_DATA_CHANGE_ACTION = "com.priteria.coredata.change";
}
