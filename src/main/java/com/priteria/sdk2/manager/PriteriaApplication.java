/*
 * onCreate installs the crash handler once per process, after super.onCreate. exitSystem ends the
 * current process by passing its own pid to killProcess.
 */
package com.priteria.sdk2.manager;

import android.app.Application;

import com.priteria.sdk.manager.CrashHandler;

/**
 * The SDK's Application: installs the crash handler at start.
 */
public class PriteriaApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().init(this);
	}

	/** Ends the process after a crash report. */
	public void exitSystem() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
