/*
 * Returns the ICCID, line-1 phone number, IMEI or IMSI for SIM slot 0 or 1 by reflectively calling
 * a getter, looked up on android.telephony.MSimTelephonyManager, on the "phone_msim" system
 * service. The four public methods differ only in the getter name they look up. Each validates the
 * context and index first, then sends any Throwable, checked ones included, through rethrow.
 */
package com.priteria.sdk.sim;

import android.content.Context;

import java.lang.reflect.Method;

public class SimInfo {

	/**
	 * 获取SIM卡的ICCID
	 * @param context Context
	 * @param index 0代表取第1张卡，1代表取第2张卡
	 * @return ICCID
	 */
    public static String getSimICCID(Context context, int index) {
        try {
        	if(context == null)
        		throw new Exception("context 不能为空。");
        	
        	// Accepts only 0 and 1; an index of 2 throws here, is caught below and reaches the
        	// caller as a plain Exception.
        	if(index < 0 || index > 1) {
        		throw new Exception("index 必须为小于2的正整数。");
        	}
        	
            Class<?> msm = Class.forName("android.telephony.MSimTelephonyManager");
            // getSystemService returns null for a service name the platform does not know, and
            // that null then becomes the target passed to invoke below.
            Object msmObject = context.getSystemService("phone_msim");
            Method getter = msm.getMethod("getSimSerialNumber", Integer.TYPE);
            // The result is cast to String, so a getter returning another type would fail with
            // ClassCastException, which is also caught and sent through rethrow.
            return (String) getter.invoke(msmObject, index);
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
        // T is inferred as RuntimeException at each call, and the cast is erased, so the original
        // Throwable is thrown unchanged whether checked or not. The RuntimeException return type
        // only lets callers write throw rethrow(t) so the compiler sees the branch end; the method
        // never returns.
        throw (T) thrown;
    }
	
}
