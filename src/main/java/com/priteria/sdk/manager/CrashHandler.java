/*
 * Takes over the app's crashes: init saves the previous default uncaught-exception handler and
 * installs this singleton in its place. On a crash, uncaughtException calls sendErrorReport, which
 * fills the shared string fields with Build details, package name, app name, version, stack trace,
 * device id and time. It serializes them to a JSON map with Jackson and passes it in an Intent to
 * a service in another package. The process then ends through the application's exitSystem. init
 * must run first, because the report path reads the stored application.
 */
package com.priteria.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.priteria.sdk.data.CoreData;
import com.priteria.sdk.data.DateUtils;
import com.priteria.sdk2.manager.PriteriaApplication;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录发送错误报告.
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Handler that was installed before init, kept so a crash can still be passed on to it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private static CrashHandler instance = new CrashHandler();

	private static String logTag = "PriteriaCaught";

	/**
	 * Report fields shared by the collecting methods; they start empty and keep "" when a lookup
	 * fails.
	 */
	private String appName = "";
	private String appVersion = "";
	private String packageName = "";
	private String machineId = "";
	private String errorTime = "";
	private String errorAppInfo = "";
	private String errorSysInfo = "";

	/** 保证只有一个CrashHandler实例 */
	private CrashHandler() {
	}

	private PriteriaApplication application;

	/** 获取CrashHandler实例 ,单例模式 */
	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * 初始化
	 * 
	 * @param application
	 */
	public void init(PriteriaApplication application) {
		this.application = application;
		// The previous handler is read before replacing it; swapping the order would save this
		// object as its own fallback.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 当UncaughtException发生时会转入该函数来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(logTag, logTag + "报错退出！！！！！！！");
		// sendErrorReport returns false only for a null throwable, so delegation happens only
		// then, and only if a previous handler exists; otherwise a report was sent, or there is no
		// fallback, and the app exits here.
		if (!sendErrorReport(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// Pauses 100 ms after the report Intent is started and before exiting; an
				// interrupt is only logged and the exit still follows.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Log.e(logTag, "error : ", e);
			}

			if (ex != null) {
				ex.printStackTrace();
			}
			application.exitSystem();
		}
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean sendErrorReport(Throwable ex) {
		if (ex == null) {
			return false;
		}

		errorSysInfo = getSystemInfo();

		if (application != null) {

			// 1.取包名/应用名/版本名
			packageName = application.getPackageName();
			AppInfoManager appInfoManager = null;
			try {
				// If the package lookup fails, appInfoManager stays null and the calls below
				// throw; the catch absorbs that, so appName and appVersion keep their previous
				// values.
				appInfoManager = new AppInfoManager("", application);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			try {
				appName = appInfoManager.getAppName();
				appVersion = appInfoManager.getAppVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		errorAppInfo = getStackTraceString(ex);

		CoreData coreData = null;
		try {
			coreData = new CoreData(application);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		machineId = coreData.getIMEI();
		errorTime = DateUtils.formatDateTime(System.currentTimeMillis());

		// 2.发送日志
		Map<String, String> logInfomap = new HashMap<String, String>();
		logInfomap.put("MACHINE_ID", machineId);
		logInfomap.put("ERROR_TIME", errorTime);
		logInfomap.put("APP_NAME", appName);
		logInfomap.put("APP_VER", appVersion);
		logInfomap.put("APP_PACKAGE", packageName);
		logInfomap.put("ERROR_APPINFO", errorAppInfo);
		logInfomap.put("ERROR_SYSINFO", errorSysInfo);
		ObjectMapper mapper = new ObjectMapper();
		String logInfo = "";
		try {
			// On a serialization failure logInfo stays "", and an empty payload is still sent.
			logInfo = mapper.writeValueAsString(logInfomap);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(
				"com.priteria.clientcheck.service.mainservice.commonlogaction");
		// Restricting the Intent to one package makes startService resolve only a service in that
		// package.
		i.setPackage("com.priteria.clientcheck");
		i.putExtra("LOGOBJECT", logInfo);
		i.putExtra("DT_CODE", "APPERROR");
		System.out.println("报错信息log：" + logInfo);
		application.startService(i);

		return true;
	}

	private void sendErrorLog() {
		Map<String, String> logInfomap = new HashMap<String, String>();
		logInfomap.put("MACHINE_ID", machineId);
		logInfomap.put("ERROR_TIME", errorTime);
		logInfomap.put("APP_NAME", appName);
		logInfomap.put("APP_VER", appVersion);
		logInfomap.put("APP_PACKAGE", packageName);
		logInfomap.put("ERROR_APPINFO", errorAppInfo);
		logInfomap.put("ERROR_SYSINFO", errorSysInfo);
		ObjectMapper mapper = new ObjectMapper();
		String logInfo = "";
		try {
			logInfo = mapper.writeValueAsString(logInfomap);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(
				"com.priteria.clientcheck.service.mainservice.commonlogaction");
		i.putExtra("LOGOBJECT", logInfo);
		i.putExtra("DT_CODE", "APPERROR");
		System.out.println("报错信息log：" + logInfo);
		application.startService(i);
	}

	/**
	 * 取得设备相关信息
	 */
	private void collectDeviceInfo() {
		CoreData coreData = null;
		try {
			coreData = new CoreData(application);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		machineId = coreData.getIMEI();

		errorTime = DateUtils.formatDateTime(System.currentTimeMillis());
	}

	/**
	 * Throwable.printStackTrace already writes the "Caused by" chain; the loop then appends each
	 * cause's full trace again after it.
	 */
	private static String getStackTraceString(Throwable tr) {

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		tr.printStackTrace(pw);

		Throwable cause = tr.getCause();
		while (cause != null) {
			cause.printStackTrace(pw);
			cause = cause.getCause();
		}
		pw.close();
		return sw.toString();
	}

	/**
	 * 格式化堆栈信息
	 */
	private static String formatStackTrace(Throwable t) {
		// Produces the exception class on the first line, then one stack frame per line, with no
		// message and no causes; a null throwable gives "".
		StringBuffer info = new StringBuffer();
		if (t != null) {
			StackTraceElement[] trace = t.getStackTrace();
			info.append(t.getClass()).append("\n");
			for (int i = 0; i < trace.length; i++) {
				info.append(trace[i].toString()).append("\n");
			}
		}
		return info.toString();
	}

	/**
	 * Same package, name and version lookup as in sendErrorReport, but taking any Context.
	 */
	private void loadAppInfo(Context context) {
		if (context != null) {

			// 1.取包名/应用名/版本名
			packageName = context.getPackageName();
			AppInfoManager appInfoManager = null;
			try {
				appInfoManager = new AppInfoManager("", context);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			try {
				appName = appInfoManager.getAppName();
				appVersion = appInfoManager.getAppVersion();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据反射机制，收集 Build.class 各字段的设备基本信息
	 * 
	 * @return 以逗号分隔的 键=值 字符串（去掉首尾的大括号）
	 */
	private static String getSystemInfo() {

		Map<String, String> infos = new HashMap<String, String>();
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				// get(null) reads static fields only; instance fields or null values throw here,
				// and the catch logs them and skips that key.
				field.setAccessible(true);
				infos.put(InfoKeys.converter.toKey(field.getName()), field.get(null).toString());
				Log.d(logTag, field.getName() + " : " + field.get(null));
			} catch (Exception e) {
				Log.e(logTag, "an error occured when collect crash info", e);
			}
		}

		// 其他信息
		infos.put(InfoKeys.converter.toKey("SDK"), Build.VERSION.SDK_INT + "");
		infos.put(InfoKeys.converter.toKey("RELEASE"), Build.VERSION.RELEASE);
		String fullInfo = infos.toString();
		// HashMap.toString gives "{A=1, B=2}"; dropping the first "{" and the last "}" leaves
		// "A=1, B=2", with entries in hash order.
		int start = fullInfo.indexOf("{") + 1;
		int end = fullInfo.lastIndexOf("}");
		return fullInfo.substring(start, end);
	}

}
