/*
 * Makes a provider call named checkDataVersion on the user data URI with no argument and no
 * extras, and ignores the Bundle it returns.
 */
package com.priteria.sdk.manager;

import android.content.Context;

import com.priteria.sdk.data.DataConstants;

/**
 * Asks the user center to check its core data before it is read.
 */
public final class CoreDataManager
{
    public static void checkDataVersion(Context context)
    {
        context.getContentResolver().call(DataConstants.USER_DATA_URI, "checkDataVersion", null, null);
    }
}
