/*
 * Reads SIM and device identifiers for slot 0 or 1 of a two-slot phone by calling
 * android.telephony.MSimTelephonyManager through reflection. Each public getter checks its
 * arguments, fetches the "phone_msim" system service, looks up a getter by name that takes a
 * primitive int slot index, and invokes it. Every failure, checked or not, leaves through rethrow
 * without being declared.
 */
package com.priteria.sdk.sim;

import android.content.Context;

import java.lang.reflect.Method;

public final class DualSimReader {

    /**
     * 获取SIM卡的ICCID
     */
    public static String getSimICCID(Context context, int simId) {
        try {
        	// The argument checks sit inside the try, so their checked Exception is caught below
        	// and rethrown as is; callers receive a plain Exception carrying this message.
        	if(context == null) {
        		throw new Exception("context 不能为空。");
        	}

        	// Only slots 0 and 1 pass; for example, a simId of 2 or -1 throws before any
        	// reflection is attempted.
        	if(simId < 0 || simId > 1) {
        		throw new Exception("index 必须为小于2的正整数。");
        	}

            // On a device without this class, forName throws ClassNotFoundException, which reaches
            // the caller undeclared.
            Class<?> msm = Class.forName("android.telephony.MSimTelephonyManager");
            Object msmObject = context.getSystemService("phone_msim");
            // Integer.TYPE is int.class, so this matches the overload taking a primitive int
            // rather than Integer.
            Method getter = msm.getMethod("getSimSerialNumber", Integer.TYPE);
            // Errors thrown by the target method arrive wrapped in InvocationTargetException, and
            // rethrow passes that wrapper on rather than its cause.
            return (String) getter.invoke(msmObject, simId);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

	/**
	 * 获取SIM卡的电话号码
	 * @param context Context
	 * @param index 0代表取第1张卡，1代表取第2张卡
	 * @return 电话号码
	 */
    public static String getSimPhoneNumber(Context context, int index) {
        try {
        	if(context == null)
        		throw new Exception("context 不能为空。");
        	
        	if(index < 0 || index > 1) {
        		throw new Exception("index 必须为小于2的正整数。");
        	}
        	
            Class<?> msm = Class.forName("android.telephony.MSimTelephonyManager");
            Object msmObject = context.getSystemService("phone_msim");
            Method getter = msm.getMethod("getLine1Number", Integer.TYPE);
            return (String) getter.invoke(msmObject, index);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

	/**
	 * 获取卡槽对应的设备标识IMEI
	 * @param context Context
	 * @param index 0代表取第1张卡，1代表取第2张卡
	 * @return IMEI
	 */
    public static String getSimIMEI(Context context, int index) {
        try {
        	if(context == null)
        		throw new Exception("context 不能为空。");
        	
        	if(index < 0 || index > 1) {
        		throw new Exception("index 必须为小于2的正整数。");
        	}
        	
            Class<?> msm = Class.forName("android.telephony.MSimTelephonyManager");
            Object msmObject = context.getSystemService("phone_msim");
            Method getter = msm.getMethod("getDeviceId", Integer.TYPE);
            return (String) getter.invoke(msmObject, index);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

	/**
	 * 获取SIM卡的国际移动用户识别码 IMSI
	 * @param context Context
	 * @param index 0代表取第1张卡，1代表取第2张卡
	 * @return IMSI
	 */
    public static String getSimIMSI(Context context, int index) {
        try {
        	if(context == null)
        		throw new Exception("context 不能为空。");
        	
        	if(index < 0 || index > 1) {
        		throw new Exception("index 必须为小于2的正整数。");
        	}
        	
            Class<?> msm = Class.forName("android.telephony.MSimTelephonyManager");
            Object msmObject = context.getSystemService("phone_msim");
            Method getter = msm.getMethod("getSubscriberId", Integer.TYPE);
            return (String) getter.invoke(msmObject, index);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /** 不声明受检异常而原样抛出 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
