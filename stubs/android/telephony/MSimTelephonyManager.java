/*
 * Stand-in for a dual-SIM device's vendor class android.telephony.MSimTelephonyManager (system
 * service "phone_msim"), which is part of a device and not rebuilt: it holds each slot's ICCID,
 * line number, IMEI and IMSI, and answers them by slot.
 */
package android.telephony;

public class MSimTelephonyManager {
    /** Each slot's values, in the order ICCID, line number, IMEI, IMSI. */
    private final String[][] slots;

    public MSimTelephonyManager(String[]... slots) {
        this.slots = slots;
    }

    public String getSimSerialNumber(int slot) {
        return slots[slot][0];
    }

    public String getLine1Number(int slot) {
        return slots[slot][1];
    }

    public String getDeviceId(int slot) {
        return slots[slot][2];
    }

    public String getSubscriberId(int slot) {
        return slots[slot][3];
    }
}
