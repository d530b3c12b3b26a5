/*
 * Tests small helpers. AppChecker's installed-package check runs against Robolectric's package
 * manager. DateUtils is tested for date-time formatting in the default time zone and for its
 * message dialog. Md5Util is tested for its half-length digest.
 */
package com.priteria.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageInfo;

import com.priteria.sdk.data.DateUtils;
import com.priteria.sdk.data.Md5Util;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anInstalledPackageIsFoundAndAMissingOneIsNot() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.installed";
        // Robolectric's package manager knows only packages installed through its shadow, plus the
        // app's own package, which is checked next.
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(AppChecker.isPackageInstalled(app, "com.example.installed"));
        assertTrue(AppChecker.isPackageInstalled(app, app.getPackageName()));
        assertFalse(AppChecker.isPackageInstalled(app, "com.example.missing"));
    }

    @Test
    public void aTimeIsFormattedAsDateAndTimeOfTheDefaultZone() {
        // The default time zone is process-wide, so it is saved here and restored in finally to
        // leave other tests unaffected.
        TimeZone before = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            // 1000000000000 ms is 2001-09-09 01:46:40 UTC; Shanghai is UTC+8, which gives
            // 09:46:40, shown as the date and then the 24-hour time.
            assertEquals("2001-09-09 09:46:40", DateUtils.formatDateTime(1000000000000L));
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void aMessageShowsInADialog() {
        new DateUtils(app).showMessageDialog("已保存");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // isShowing proves the helper shows the dialog and does not merely build it.
        assertTrue(dialog.isShowing());
        // The title is compared exactly, including its full-width colon.
        assertEquals("提示：", shadowOf(dialog).getTitle());
        assertEquals("已保存", shadowOf(dialog).getMessage());
    }

    /**
     * The expected value is hex digits 8 through 23 of the lowercase digest below: 16 of the 32
     * digits, with 8 dropped from each end.
     */
    @Test
    public void md5HalfIsTheMiddleOfTheDigest() {
        // MD5("abc") = 900150983cd24fb0d6963f7d28e17f72
        assertEquals("3cd24fb0d6963f7d", Md5Util.md5Half("abc"));
    }
}
