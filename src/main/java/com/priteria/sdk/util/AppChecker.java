/*
 * Answers questions about apps on the device: whether a service class is running, whether a
 * package is installed, and whether an installed package's version falls behind a given or bundled
 * version. The version checks find the package through PackageManager, treat an absent package as
 * needing an update, and compare three-part dotted versions as numbers. isPgisServiceOutdated ties
 * these together: it reads the expected version from an asset and passes it to needsUpdate.
 */
package com.priteria.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priteria.sdk.manager.AppInfoManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

/**
 * 检测APP状态
 */
public final class AppChecker
{
    /**
     * Scans all running services, since Integer.MAX_VALUE sets no limit, and matches on class name
     * alone, so a service with that class name in any package counts.
     */
    private static boolean isServiceRunning(Context context, String serviceName)
    {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo rsi : am.getRunningServices(Integer.MAX_VALUE))
            if (serviceName.equals(rsi.service.getClassName()))
                return true;

        return false;
    }

    /**
     * Linear scan of installed packages. GET_UNINSTALLED_PACKAGES also lists packages removed with
     * their data kept, so those report true.
     */
    public static boolean isPackageInstalled(Context context, String packageName)
    {
        for (PackageInfo pi : context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES))
            if (packageName.equals(pi.packageName))
                return true;
        return false;
    }

    /**
     * Returns true only when newVersion is strictly greater, comparing major, then minor, then
     * patch as integers: "1.2.10" vs "1.2.9" gives true, "2.0.0" vs "1.9.9" gives true, and equal
     * versions give false. Anything other than three parts throws RuntimeException, and a
     * non-numeric part throws NumberFormatException from Integer.valueOf.
     */
    private static boolean isNewerVersion(String newVersion, String curVersion)
    {

        String[] newArray = newVersion.split("\\.");
        String[] curArray = curVersion.split("\\.");
        boolean needsUpdate = false;
        if (newArray.length == 3 && curArray.length == 3)
        {
            int[] nums = new int[] { Integer.valueOf(newArray[0]), Integer.valueOf(newArray[1]), Integer.valueOf(newArray[2]) };// 新
            int[] nums2 = new int[] { Integer.valueOf(curArray[0]), Integer.valueOf(curArray[1]), Integer.valueOf(curArray[2]) };// 旧
            if (nums[0] > nums2[0])
                needsUpdate = true;
            else if (nums[0] == nums2[0] && nums[1] > nums2[1])
                needsUpdate = true;
            else if (nums[0] == nums2[0] && nums[1] == nums2[1] && nums[2] > nums2[2])
                needsUpdate = true;
        }
        else
            throw new RuntimeException("vesion format error！");

        return needsUpdate;
    }

    /**
     * Finds the installed package by name and returns true when it is absent. Otherwise it applies
     * the same three-part numeric rule as isNewerVersion to its versionName. Example: newVersion
     * "1.0.9" against installed "1.0.10" gives false.
     */
    private static boolean needsUpdate(Context context, String packageName, String newVersion)
    {
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        PackageInfo pi = null;
        Iterator<PackageInfo> it = pkgList.iterator();
        while (it.hasNext())
        {
            PackageInfo info = it.next();
            if (packageName.equals(info.packageName))
            {
                pi = info;
                break;
            }
        }
        if (pi == null)
            return true;

        String curVersion = pi.versionName;
        String[] newArray = newVersion.split("\\.");
        String[] curArray = curVersion.split("\\.");
        boolean needsUpdate = false;
        if (newArray.length == 3 && curArray.length == 3)
        {
            int[] nums = new int[] { Integer.valueOf(newArray[0]), Integer.valueOf(newArray[1]), Integer.valueOf(newArray[2]) };// 新
            int[] nums2 = new int[] { Integer.valueOf(curArray[0]), Integer.valueOf(curArray[1]), Integer.valueOf(curArray[2]) };// 旧
            if (nums[0] > nums2[0])
                needsUpdate = true;
            else if (nums[0] == nums2[0] && nums[1] > nums2[1])
                needsUpdate = true;
            else if (nums[0] == nums2[0] && nums[1] == nums2[1] && nums[2] > nums2[2])
                needsUpdate = true;
        }
        else
            throw new RuntimeException("vesion format error！");

        return needsUpdate;
    }

    private static boolean isVersionBelow(Context context, String packageName, String version)
    {
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        PackageInfo pi = null;
        Iterator<PackageInfo> it = pkgList.iterator();
        while (it.hasNext())
        {
            PackageInfo info = it.next();
            if (packageName.equals(info.packageName))
            {
                pi = info;
                break;
            }
        }
        if (pi == null)
            return true;

        // Compared part by part as numbers, as isNewerVersion does. For example, "1.10.0" is not
        // below "1.9.0".
        return isNewerVersion(version, pi.versionName);
    }

    /**
     * Compares the strings exactly with the asset version, so "1.0" and "1.0.0" differ. A package
     * that AppInfoManager cannot find, or any exception while reading its version, counts as a
     * mismatch; a null version counts as a match.
     */
    private static boolean isAppVersionMismatch(Context context, String packageName, String assetVersion)
    {
        AppInfoManager appMgr = null;
        try
        {
            appMgr = new AppInfoManager(packageName, context);
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            e1.printStackTrace();
            return true;
        }
        String curVersion = null;
        try
        {
            curVersion = appMgr.getAppVersion();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
        if (curVersion == null)
            return false;

        return !curVersion.equals(assetVersion);
    }

    /**
     * Reads the expected version from the asset file "PriteriaPgisService.version". A single read
     * takes at most 128 bytes, and the result is trimmed so a trailing newline does not break the
     * three-part parse.
     */
    private static boolean isPgisServiceOutdated(Context context)
    {
        String pgisVersion = null;
        byte[] buffer = new byte[128];
        int count;
        try (InputStream is = context.getAssets().open("PriteriaPgisService.version"))
        {
            count = is.read(buffer);
            pgisVersion = new String(buffer, 0, count).trim();
        }
        catch (IOException e)
        {
            // The IOException is replaced by a RuntimeException that does not carry it as its
            // cause.
            throw new RuntimeException("PriteriaPgisService.version error in asserts.");
        }
        // Through needsUpdate, an absent package makes this return true.
        return needsUpdate(context, "com.priteria.hitownpgisservice", pgisVersion);
    }
}
