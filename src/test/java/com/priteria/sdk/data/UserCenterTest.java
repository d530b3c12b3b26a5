/*
 * Checks how CoreData and UserData read the user center's provider and how they behave around it.
 * Covered are which table each class reads, defaults for missing data, the dialog when the user
 * center is absent, and test-mode sample data. Also covered are which caller packages may write
 * the account or the device type, change notices, parse merging, and the device mark.
 * installUserCenter sets up the host, and asPackage supplies a caller identity.
 * MqttHelper.insertData fills the core ("all") and user ("userAll") tables.
 */
package com.priteria.sdk.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dorrilin.hitomservice.UserCenterProvider;
import com.dorrilin.hitomservice.mqtt.MqttHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The host's part: the user center app is installed and holds its provider. */
    public static void installUserCenter(Application app) {
        // Both steps are needed: the installed package keeps the warning dialog away, and the
        // provider serves the rows.
        PackageInfo userCenter = new PackageInfo();
        userCenter.packageName = "com.dorrilin.hitomservice";
        shadowOf(app.getPackageManager()).installPackage(userCenter);
        Robolectric.buildContentProvider(UserCenterProvider.class).create("com.priteria.smc.userdata");
    }

    private static Context asPackage(Context base, String packageName) {
        // Only the package name changes, so writes still reach the same provider, but the SDK's
        // caller check sees the other package.
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void coreAndUserDataReadWhatTheUserCenterHolds() {
        installUserCenter(app);
        // USERTYPE is inserted empty so that the White default can be checked below.
        MqttHelper.insertData(app, "{\"STATUS\":\"ACTIVATED\",\"NAME\":\"张警官\",\"IMEI\":\"8600\",\"USERTYPE\":\"\"}", "all");
        MqttHelper.insertData(app, "{\"STATUS\":\"BINDED\",\"UNIT\":\"一分局\"}", "userAll");

        CoreData core = new CoreData(app);
        assertEquals("ACTIVATED", core.getStatus());
        assertEquals("张警官", core.getName());
        assertEquals("8600", core.getIMEI());
        // For a key absent from the core row, getUnit returns an empty string while getValue
        // returns null.
        assertEquals("", core.getUnit());
        assertNull(core.getValue("UNIT"));
        assertEquals("White", core.getUserType());
        UserData user = new UserData(app);
        assertEquals("BINDED", user.getStatus());
        assertEquals("一分局", user.getUnit());
        // UserData does not fall back to the core row's NAME; its own row has none, so the result
        // is empty.
        assertEquals("", user.getName());
    }

    @Test
    public void anEmptyUserCenterGivesEmptyData() {
        installUserCenter(app);
        CoreData core = new CoreData(app);
        // An installed but empty user center gives status ILLEGAL and no dialog, unlike a missing
        // one.
        assertEquals("ILLEGAL", core.getStatus());
        assertEquals("", core.getName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutTheUserCenterADialogWarnsAndTheDataIsEmpty() {
        UserData user = new UserData(app);
        // Without the package installed, constructing UserData shows the warning dialog, and the
        // data falls back to ILLEGAL and empty strings.
        assertEquals("请安装用户中心，否则无法获取到适配信息！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("ILLEGAL", user.getStatus());
        assertEquals("", user.getIMEI());
    }

    @Test
    public void trialDataTakesExactlyThreeAddresses() {
        CoreData trial = new CoreData(app, true, new String[] { "h1", "h2", "h3" });
        assertEquals("ACTIVATED", trial.getStatus());
        assertEquals("CeShiIMEI12345678", trial.getIMEI());
        assertEquals("h1", trial.getAccessUrl());
        assertEquals("h2", trial.getMqttUrl());
        assertEquals("h3", trial.getGPSUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With two addresses even the first one is dropped, and null leaves every URL empty too.
        assertEquals("", new UserData(app, true, new String[] { "h1", "h2" }).getAccessUrl());
        assertEquals("", new UserData(app, true, null).getGPSUrl());
    }

    @Test
    public void onlyTheLauncherHandsOverTheAccount() {
        installUserCenter(app);
        // The app's own package is refused, so the account stays empty.
        new CoreData(app).setCurrentPolice("intruder", "x");
        assertEquals("", new CoreData(app).getAccount());

        // The launcher's package is accepted, and a fresh CoreData on the app then reads both the
        // account and the password.
        new CoreData(asPackage(app, "org.dorrilin.policelauncher6")).setCurrentPolice("police01", "secret");
        CoreData core = new CoreData(app);
        assertEquals("police01", core.getAccount());
        assertEquals("secret", core.getPassword());
    }

    @Test
    public void onlyTheUserCenterSetsTheDeviceType() {
        installUserCenter(app);
        // The launcher may hand over the account but not the device type, so UserData keeps White.
        new UserData(asPackage(app, "org.dorrilin.policelauncher6")).setDeviceType("Black");
        assertEquals("White", new UserData(app).getUserType());

        // From the user center's package the change is applied and shows in UserData, while
        // CoreData keeps White.
        new UserData(asPackage(app, "com.dorrilin.hitomservice")).setDeviceType("Black");
        assertEquals("Black", new UserData(app).getUserType());
        assertEquals("White", new CoreData(app).getUserType());
    }

    @Test
    public void aRegisteredListenerHearsEachKindOfChangeUntilUnregistered() {
        installUserCenter(app);
        List<String> heard = new ArrayList<String>();
        UserData user = new UserData(app);
        user.RegisterBroadcaster(new DataChangeInterface() {
            public void UserDataChange() {
                heard.add("user");
            }

            public void CoreDataChange() {
                heard.add("core");
            }
        });
        // One insert each into all, userAll and item. Only the first two notify, core before user,
        // in insert order.
        MqttHelper.insertData(app, "{\"NAME\":\"a\"}", "all");
        MqttHelper.insertData(app, "{\"NAME\":\"b\"}", "userAll");
        MqttHelper.insertData(app, "{\"NAME\":\"c\"}", "item");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("core", "user"), heard);

        user.UnRegisterBroad();
        MqttHelper.insertData(app, "{\"NAME\":\"d\"}", "all");
        shadowOf(Looper.getMainLooper()).idle();
        // After UnRegisterBroad the list stays at two entries.
        assertEquals(2, heard.size());
    }

    @Test
    public void parseMergesAnActivatedObjectAndRejectsAnyOther() throws Exception {
        // Test mode with null addresses still has sample data such as NUMBER 999999, which
        // survives the merge and appears in the export.
        UserData user = new UserData(app, true, null);
        user.parse(new JSONObject("{\"STATUS\":\"ACTIVATED\",\"NAME\":\"n\",\"LEVEL\":3}"));
        assertEquals("n", user.getName());
        // getValue returns the numeric LEVEL as the string "3".
        assertEquals("3", user.getValue("LEVEL"));
        JSONObject exported = new JSONObject(user.toJsonString());
        assertEquals("n", exported.getString("NAME"));
        assertEquals("999999", exported.getString("NUMBER"));

        try {
            // The BINDED object is rejected, yet its UNIT has already been merged, as the getUnit
            // check after the catch shows.
            user.parse(new JSONObject("{\"STATUS\":\"BINDED\",\"UNIT\":\"u\"}"));
            fail();
        } catch (JSONException e) {
            assertEquals("No activated.", e.getMessage());
        }
        assertEquals("u", user.getUnit());

        // Nothing fetched yet: an object without STATUS is rejected the same way.
        try {
            new UserData(app).parse(new JSONObject("{\"UNIT\":\"u\"}"));
            fail();
        } catch (JSONException e) {
            assertEquals("No activated.", e.getMessage());
        }
        try {
            // CoreData follows the same rule as UserData when nothing has been fetched.
            new CoreData(app).parse(new JSONObject("{\"NAME\":\"n\"}"));
            fail();
        } catch (JSONException e) {
            assertEquals("No activated.", e.getMessage());
        }
    }

    @Test
    public void aDeviceMarkIsSixteenHexCharactersAndNewEachTime() {
        // toMD is static on both classes, and two calls give different marks.
        String md = CoreData.toMD();
        assertTrue(md.matches("[0-9a-f]{16}"));
        assertNotEquals(md, UserData.toMD());
    }
}
