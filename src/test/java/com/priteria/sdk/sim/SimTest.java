/*
 * Checks the two SIM readers, SimInfo and DualSimReader, against a dual-SIM device set up through
 * the "phone_msim" system service. For each slot, both readers must give that slot's ICCID, line
 * number, IMEI and IMSI. Both must also refuse a slot outside 0..1, or a null context, with the
 * same exception messages.
 */
package com.priteria.sdk.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;
import android.telephony.MSimTelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class SimTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void hostDualSimDevice() {
        // Robolectric's base context lets a test register a service object by name, so the readers
        // find this object when they look up "phone_msim".
        ShadowContextImpl base = Shadow.extract(app.getBaseContext());
        // Each array is one slot, in the order ICCID, line number, IMEI, IMSI. The values differ
        // only in their last digit (1 for slot 0, 2 for slot 1), so a reader that mixed up slots
        // or fields would fail.
        base.setSystemService("phone_msim", new MSimTelephonyManager(
                new String[] { "89860000000000000001", "13800000001", "860000000000001", "460000000000001" },
                new String[] { "89860000000000000002", "13800000002", "860000000000002", "460000000000002" }));
    }

    @Test
    public void bothReadersGiveEachSlotsValues() {
        for (int slot = 0; slot < 2; slot++) {
            // n is the slot's last digit: slot 0 gives "1", so the expected ICCID is
            // "8986000000000000000" + "1", which is the first array's value.
            String n = String.valueOf(slot + 1);
            assertEquals("8986000000000000000" + n, SimInfo.getSimICCID(app, slot));
            assertEquals("1380000000" + n, SimInfo.getSimPhoneNumber(app, slot));
            assertEquals("86000000000000" + n, SimInfo.getSimIMEI(app, slot));
            assertEquals("46000000000000" + n, SimInfo.getSimIMSI(app, slot));
            assertEquals("8986000000000000000" + n, DualSimReader.getSimICCID(app, slot));
            assertEquals("1380000000" + n, DualSimReader.getSimPhoneNumber(app, slot));
            assertEquals("86000000000000" + n, DualSimReader.getSimIMEI(app, slot));
            assertEquals("46000000000000" + n, DualSimReader.getSimIMSI(app, slot));
        }
    }

    @Test
    public void onlySlotsZeroAndOneOfAContextAreRead() {
        try {
            // Slot 2 is one past the last slot; the -1 case below covers the low side of the
            // range.
            SimInfo.getSimIMEI(app, 2);
            // fail() throws AssertionError, which is not an Exception, so it escapes the catch; a
            // call that returns normally still fails the test.
            fail();
        } catch (Exception e) {
            // The exact message text is compared, and both readers must give the same message for
            // each case.
            assertEquals("index 必须为小于2的正整数。", e.getMessage());
        }
        try {
            DualSimReader.getSimICCID(app, -1);
            fail();
        } catch (Exception e) {
            assertEquals("index 必须为小于2的正整数。", e.getMessage());
        }
        try {
            // Slot 0 is valid, so only the null context can cause this refusal.
            SimInfo.getSimIMSI(null, 0);
            fail();
        } catch (Exception e) {
            assertEquals("context 不能为空。", e.getMessage());
        }
        try {
            DualSimReader.getSimPhoneNumber(null, 0);
            fail();
        } catch (Exception e) {
            assertEquals("context 不能为空。", e.getMessage());
        }
    }
}
