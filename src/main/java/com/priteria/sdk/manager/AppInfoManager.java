/*
 * Looks up the package once, in the constructor, and keeps the PackageInfo, so both getters read
 * that snapshot without further lookups. The constructor throws NameNotFoundException for a
 * package that is not installed, and a null name fails at the equals call.
 */
package com.priteria.sdk.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Label and versionName of an installed package; an empty package name means the caller's own.
 */
public class AppInfoManager
{
    private PackageManager packageManager;
    private PackageInfo packageInfo;

    public AppInfoManager(String packageName, Context context) throws PackageManager.NameNotFoundException
    {
        if (packageName.equals(""))
            packageName = context.getPackageName();
        packageManager = context.getPackageManager();
        packageInfo = packageManager.getPackageInfo(packageName, 0);
    }

    public String getAppName()
    {
        return packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
    }

    public String getAppVersion()
    {
        return packageInfo.versionName;
    }
}
