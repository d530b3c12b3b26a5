/*
 * Calls the default uncaught-exception handler directly, after the Robolectric application has
 * been checked to be a PriteriaApplication and the user center holds an IMEI. It then checks the
 * crash report the handler starts as a service: an explicit intent to the client check package
 * with code APPERROR and a JSON log carrying the machine id, the app's identity, the stack text of
 * the exception and its cause, and system details. Last, it checks that the handler asked for its
 * own process to be killed.
 */
package com.priteria.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorrilin.hitomservice.mqtt.MqttHelper;
import com.priteria.sdk.data.UserCenterTest;
import com.priteria.sdk2.manager.PriteriaApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void anUncaughtExceptionIsReportedToTheClientCheckServiceAndEndsTheProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This is checked first so that a wrong application class fails here with a clear cause,
        // not later in the report checks.
        assertTrue(app instanceof PriteriaApplication);
        UserCenterTest.installUserCenter(app);
        // The IMEI stored here is the value the report must carry as MACHINE_ID below.
        MqttHelper.insertData(app, "{\"IMEI\":\"860000000000001\"}", "all");

        // The handler is called directly instead of throwing, so the test thread survives. The
        // nested cause checks that the report holds the whole cause chain and not just the top
        // exception.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("outer", new ArithmeticException("inner cause")));

        // getNextStartedService gives the earliest started intent not yet taken, so the report
        // must be the first service started after setup.
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("com.priteria.clientcheck.service.mainservice.commonlogaction", report.getAction());
        assertEquals("com.priteria.clientcheck", report.getPackage());
        assertEquals("APPERROR", report.getStringExtra("DT_CODE"));
        JSONObject log = new JSONObject(report.getStringExtra("LOGOBJECT"));
        assertEquals("860000000000001", log.getString("MACHINE_ID"));
        assertEquals("com.priteria.sdk", log.getString("APP_PACKAGE"));
        assertEquals("PriteriaSDK", log.getString("APP_NAME"));
        assertEquals("1.0", log.getString("APP_VER"));
        // These checks use contains because the field holds full stack text, whose frame lines
        // vary.
        assertTrue(log.getString("ERROR_APPINFO").contains("java.lang.IllegalStateException: outer"));
        assertTrue(log.getString("ERROR_APPINFO").contains("java.lang.ArithmeticException: inner cause"));
        assertTrue(log.getString("ERROR_SYSINFO").contains("MODEL="));
        // This ties the test to Robolectric running at API level 35.
        assertTrue(log.getString("ERROR_SYSINFO").contains("SDK=35"));
        // ShadowProcess records a kill instead of ending the JVM, so this proves the handler asked
        // to kill the process's own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
