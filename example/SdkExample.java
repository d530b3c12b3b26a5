/*
 * Runs the SDK's features one section at a time under Robolectric and prints each call next to its
 * result, so the output reads as a walkthrough. Each test first sets up the host side:
 * installUserCenter registers the user center package and its provider, a shadow binding answers
 * the MQTT service bind, or a system service is set on the base context. MqttHelper.insertData
 * writes JSON rows into the provider under "all" for core data and "userAll" for user data, and
 * CoreData and UserData read those rows back. Name-ascending method order makes the a_ to f_
 * prefixes fix the order in which sections print.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.telephony.MSimTelephonyManager;

import com.dorrilin.hitomservice.LoopbackMqttService;
import com.dorrilin.hitomservice.UserCenterProvider;
import com.dorrilin.hitomservice.mqtt.IMqttCallback;
import com.dorrilin.hitomservice.mqtt.MqttHandler;
import com.dorrilin.hitomservice.mqtt.MqttHelper;
import com.dorrilin.hitomservice.mqtt.MqttManager;
import com.priteria.generalplan.net.MqttMsgResult;
import com.priteria.proxy.SoapProxyServer;
import com.priteria.sdk.data.BaseReborn;
import com.priteria.sdk.data.CoreData;
import com.priteria.sdk.data.DataChangeInterface;
import com.priteria.sdk.data.DateUtils;
import com.priteria.sdk.data.Md5Util;
import com.priteria.sdk.data.UserData;
import com.priteria.sdk.sim.DualSimReader;
import com.priteria.sdk.sim.SimInfo;
import com.priteria.sdk.util.AppChecker;

import com.priteria.sdk2.http.data.HttpSoapReborn;
import com.priteria.sdk2.http.v2.HttpSoapQuest;
import com.priteria.sdk2.manager.PriteriaApplication;

import org.apache.http.NameValuePair;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowProcess;

/**
 * The SDK's short example: does the host's and the calling app's part under Robolectric, and
 * prints what each SDK call returns. Run it with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkExample {

    /**
     * Builds one line as "call -> result" by string concatenation, so a null result prints as null
     * and an exception prints its toString.
     */
    private static void print(String call, Object result) {
        System.out.println(call + " -> " + result);
    }

    /** A context of another app's package, as the launcher or the user center would call from. */
    private static Context asPackage(Context base, String packageName) {
        // Only getPackageName is overridden, so the content resolver and every other service still
        // come from the base application. Code that checks the caller's package sees the given
        // name instead of the app's own.
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    /** The host's part: the user center app is installed and holds its data provider. */
    static void installUserCenter(Application app) {
        PackageInfo userCenter = new PackageInfo();
        userCenter.packageName = "com.dorrilin.hitomservice";
        // Registering a PackageInfo with the user center's package name makes the SDK treat the
        // user center as installed. Without it, the section below shows CoreData opening a warning
        // dialog and returning empty data.
        shadowOf(app.getPackageManager()).installPackage(userCenter);
        // Attaches the provider to the authority com.priteria.smc.userdata, so content resolver
        // calls to that authority are served in this process.
        Robolectric.buildContentProvider(UserCenterProvider.class).create("com.priteria.smc.userdata");
    }

    @Test
    public void a_proxyUrls() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Proxy URLs from a test-mode CoreData, whose sample data takes the three addresses.
        CoreData trial = new CoreData(ctx, true, new String[] { "127.0.0.1:8080", "127.0.0.1:1883", "127.0.0.1:9090" });
        // The test-mode constructor's three addresses become the access, MQTT and GPS URLs, in
        // that order. As ProxyUrlTest expects, buildProxyUrl puts the first address in front of
        // the proxy path and carries only the target's path, MIME-Base64 encoded, in URLPARAM; the
        // scheme, host and query are dropped.
        print("buildProxyUrl", trial.buildProxyUrl("AD01", "CLIENT01", "http://app.example/page/index.html?x=1"));
        // Unlike buildProxyUrl, this form encodes the whole URL, query included, with plain
        // Base64. It passes the charset as webappchar, the third argument as webappcode and the
        // last as iswebapp.
        print("buildWebProxyUrl", trial.buildWebProxyUrl("http://app.example/page/index.html?x=1", "UTF-8", "Mozilla", "1"));
    }

    @Test
    public void b_userCenterData() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();

        // Without the user center installed: a dialog, and empty data.
        CoreData none = new CoreData(ctx);
        // The CoreData constructor above opened this dialog because the user center package is not
        // installed. UserCenterTest expects status ILLEGAL and empty strings in this state.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        print("dialog without the user center", shadowOf(dialog).getMessage());
        print("CoreData.getStatus without the user center", none.getStatus());

        // From here on the provider exists, so the two inserts fill the core table ("all") and the
        // user table ("userAll") that CoreData and UserData read.
        installUserCenter(ctx);
        MqttHelper.insertData(ctx, "{\"STATUS\":\"ACTIVATED\",\"NAME\":\"张警官\",\"NUMBER\":\"100001\","
                + "\"IMEI\":\"860000000000001\",\"IPCONNYDJW\":\"127.0.0.1:8080\",\"USERTYPE\":\"\"}", "all");
        MqttHelper.insertData(ctx, "{\"STATUS\":\"BINDED\",\"NAME\":\"李警官\",\"UNIT\":\"一分局\"}", "userAll");

        CoreData core = new CoreData(ctx);
        print("CoreData.getStatus", core.getStatus());
        print("CoreData.getName", core.getName());
        print("CoreData.getNumber", core.getNumber());
        print("CoreData.getIMEI", core.getIMEI());
        // Missing keys behave differently by getter. getValue returns null for an absent key,
        // while named getters such as getUnit return an empty string, as UserCenterTest asserts.
        print("CoreData.getValue(\"ABSENT\")", core.getValue("ABSENT"));
        // USERTYPE was inserted as an empty string, yet UserCenterTest expects White from this
        // getter, so an empty type reads as White.
        print("CoreData.getUserType", core.getUserType());
        UserData user = new UserData(ctx);
        print("UserData.getStatus", user.getStatus());
        print("UserData.getName", user.getName());
        print("UserData.getUnit", user.getUnit());

        // Sample data for trials: no user center needed.
        CoreData trial = new CoreData(ctx, true, new String[] { "127.0.0.1:8080", "127.0.0.1:1883", "127.0.0.1:9090" });
        // Test mode supplies fixed sample values (status ACTIVATED, a sample IMEI, NUMBER 999999)
        // and never shows the dialog. The address array must hold exactly three entries;
        // UserCenterTest gets empty URLs with two entries or with null.
        print("trial CoreData.getName", trial.getName());
        print("trial CoreData.getMqttUrl", trial.getMqttUrl());

        // Hearing changes.
        core.RegisterBroadcaster(new DataChangeInterface() {
            // Runs for a change to the "userAll" rows, and CoreDataChange runs for "all". An
            // insert under another name, such as "item" in UserCenterTest, calls neither.
            public void UserDataChange() {
                print("DataChangeInterface", "UserDataChange");
            }

            public void CoreDataChange() {
                print("DataChangeInterface", "CoreDataChange");
            }
        });
        // Re-inserting each object's own JSON causes one notice of each kind. Both this test and
        // UserCenterTest idle the main looper before any callback is seen.
        MqttHelper.insertData(ctx, core.toJsonString(), "all");
        MqttHelper.insertData(ctx, user.toJsonString(), "userAll");
        shadowOf(Looper.getMainLooper()).idle();
        // After unregistering, the same insert followed by idle prints nothing further.
        core.UnRegisterBroad();
        MqttHelper.insertData(ctx, core.toJsonString(), "all");
        shadowOf(Looper.getMainLooper()).idle();
        print("after UnRegisterBroad", "no more calls");

        // Only the launcher may hand over the account, only the user center the device type.
        new CoreData(asPackage(ctx, "org.dorrilin.policelauncher6")).setCurrentPolice("police01", "secret");
        // setCurrentPolice takes effect only when the calling context reports the launcher's
        // package name. A fresh CoreData on the app's own context then reads the stored account
        // back.
        print("CoreData.getAccount after setCurrentPolice", new CoreData(ctx).getAccount());
        // From the app's own package the call is refused, so the following line still prints
        // police01.
        new CoreData(ctx).setCurrentPolice("other", "other");
        print("CoreData.getAccount after setCurrentPolice from another app", new CoreData(ctx).getAccount());
        // setDeviceType is honoured only when the caller reports the user center's package, as
        // UserCenterTest checks with UserData.
        new CoreData(asPackage(ctx, "com.dorrilin.hitomservice")).setDeviceType("Black");
        print("CoreData.getUserType after setDeviceType", new CoreData(ctx).getUserType());

        // Merging and exporting.
        core.parse(new JSONObject("{\"STATUS\":\"ACTIVATED\",\"UNIT\":\"二分局\"}"));
        // parse merges the ACTIVATED object's keys into the data already held, so the export keeps
        // the earlier fields and adds UNIT.
        print("CoreData.toJsonString after parse", core.toJsonString());
        // An object whose STATUS is not ACTIVATED ends in a JSONException with the message "No
        // activated.". UserCenterTest shows that its keys have already been merged before the
        // throw.
        try {
            core.parse(new JSONObject("{\"STATUS\":\"BINDED\"}"));
        } catch (Exception e) {
            print("CoreData.parse of a BINDED object", e);
        }
        // toMD is static and returns 16 lowercase hex characters, different on every call.
        print("CoreData.toMD", CoreData.toMD());
    }

    @Test
    public void c_mqtt() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        // The host's part: the user center's MQTT service answers the bind.
        shadowOf(ctx).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.dorrilin.hitomservice.IMqttService").setPackage("com.dorrilin.hitomservice"),
                new ComponentName("com.dorrilin.hitomservice", "com.dorrilin.hitomservice.MqttService"),
                new LoopbackMqttService(1));
        // One callback serves both subscriptions below. The service reports connect status changes
        // and the messages on subscribed topics through it.
        IMqttCallback.Stub callback = new IMqttCallback.Stub() {
            public void onStatusChanged(int connectStatus) {
                print("IMqttCallback.onStatusChanged", connectStatus);
            }

            public void onMessageReceived(String topic, byte[] message) {
                print("IMqttCallback.onMessageReceived", topic + " " + new String(message));
            }
        };

        // The handler starts unbound with connect status -1. MqttHandlerTest shows that publish
        // returns false while no service is bound.
        MqttHandler handler = MqttManager.requestHandler(ctx, "police/100001");
        print("getConnectStatus before the service is bound", handler.getConnectStatus());
        print("publish before the service is bound", handler.publish("police/100001", "早", 1));
        // A subscribe made before binding is held in pendingSubscriptions and sent once the
        // service connects, as MqttHandlerTest checks.
        handler.subscribe("police/100001", 1, callback);
        // Polls up to 500 times, 10 ms apart (about 5 s). Each round idles the main looper so the
        // service connection callback can run, and the loop stops as soon as the status leaves -1.
        for (int i = 0; i < 500 && handler.getConnectStatus() == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        print("getConnectStatus", handler.getConnectStatus());
        // The loopback service delivers the message back to the subscriber, so the callback prints
        // it. MqttHandlerTest shows that publish returns false for a topic nobody subscribed to.
        print("publish(topic, String) of the queued subscription", handler.publish("police/100001", "出警", 1));
        handler.subscribe("police/all", 0, callback);
        print("publish(topic, byte[])", handler.publish("police/all", "全体".getBytes("UTF-8"), 0));
        // removeHandler unregisters the callback and unbinds, so the publish after it returns
        // false and nothing more arrives.
        MqttManager.removeHandler(handler);
        print("publish after removeHandler", handler.publish("police/all", "晚", 0));

        // An MQTT command carried in an Intent.
        MqttMsgResult command = new MqttMsgResult();
        // The Parcel round trip below checks that type and json survive writeToParcel and
        // createFromParcel inside an Intent extra.
        command.setType(MqttMsgResult.TYPE_GPS);
        command.setJSonObject("{\"TYPE\":\"GPS\",\"STATUS\":\"1\"}");
        Intent intent = new Intent(MqttMsgResult.OPERATIONACTION).putExtra(MqttMsgResult.WHATKEY, command);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Rewinding to position 0 is required before reading back; otherwise createFromParcel
        // would start at the end of what was written.
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unparcelled with this class loader, so the MqttMsgResult class can be
        // resolved when the extra is read.
        delivered.setExtrasClassLoader(MqttMsgResult.class.getClassLoader());
        MqttMsgResult read = delivered.getParcelableExtra(MqttMsgResult.WHATKEY);
        print("MqttMsgResult after a Parcel round trip", read.type + " " + read.json);
    }

    @Test
    public void d_crashReport() throws Exception {
        // The host created PriteriaApplication from the manifest, and its start installed the crash handler.
        Application ctx = RuntimeEnvironment.getApplication();
        // Prints true only when the manifest names PriteriaApplication, whose onCreate installed
        // the handler called below.
        print("Application", ctx instanceof PriteriaApplication);
        installUserCenter(ctx);
        MqttHelper.insertData(ctx, "{\"IMEI\":\"860000000000001\"}", "all");

        // The runtime hands an uncaught exception to the default handler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("outer", new ArithmeticException("inner cause")));

        // Calling the default handler directly sends the report as a started service instead of
        // ending the run. getNextStartedService returns that Intent.
        Intent report = shadowOf(ctx).getNextStartedService();
        print("report intent", report.getAction() + " to " + report.getPackage());
        print("DT_CODE", report.getStringExtra("DT_CODE"));
        JSONObject log = new JSONObject(report.getStringExtra("LOGOBJECT"));
        for (String key : new String[] { "MACHINE_ID", "APP_PACKAGE", "APP_NAME", "APP_VER", "ERROR_TIME" })
            print("LOGOBJECT." + key, log.getString(key));
        // Lines starting with a tab are skipped; in a printed Java stack trace those are the
        // frames. What remains is the exception line and the Caused by line for the inner cause.
        for (String line : log.getString("ERROR_APPINFO").split("\n"))
            if (!line.startsWith("\t"))
                print("LOGOBJECT.ERROR_APPINFO", line);
        // Only the first 60 characters are printed; substring throws if the system info is shorter
        // than that.
        print("LOGOBJECT.ERROR_SYSINFO", log.getString("ERROR_SYSINFO").substring(0, 60) + "...");
        // Robolectric records killProcess instead of ending the JVM. This prints true when the
        // report path ended the process the way exitSystem does.
        print("process killed", ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void e_proxyRequests() throws Exception {
        Application ctx = RuntimeEnvironment.getApplication();
        // The host's part: the proxy server stand-in on this machine, which the user center's data points at.
        SoapProxyServer proxy = new SoapProxyServer();
        // start returns the address the server listens on. That address goes into IPCONNYDJW
        // below, so the SDK's request reaches this server.
        String address = proxy.start();
        installUserCenter(ctx);
        MqttHelper.insertData(ctx, "{\"IPCONNYDJW\":\"" + address + "\",\"NUMBER\":\"100001\",\"TFID\":\"TF1\","
                + "\"IMEI\":\"860000000000001\",\"IMSI\":\"460001234567890\"}", "all");
        // The finally block stops the server even when the request or a header lookup throws.
        try {
            HttpSoapReborn request = new HttpSoapReborn(ctx, "http://ws.example/", "getCase", "AD01", "CLIENT01", "p=1", "", false);
            request.addProperty("caseId", "A001");
            request.addProperty("page", "2");
            // After the call, proxy.lastHeaders holds the headers of the last request the server
            // received. The loop shows which values, including those from the inserted row, travel
            // as headers.
            print("HttpSoapQuest.quest", HttpSoapQuest.quest(request));
            for (String name : new String[] { "AD", "URLPARAM", "CLIENTAD", "TFID", "IMEI", "SIMSN", "VERSION", "ISBASE64" })
                print("header at the proxy " + name, proxy.lastHeaders.getFirst(name));
        } finally {
            proxy.stop();
        }
        try {
            // A null request ends in an exception, and its message is printed.
            HttpSoapQuest.quest(null);
        } catch (Exception e) {
            print("HttpSoapQuest.quest(null)", e.getMessage());
        }

        // The app's own manifest meta-data, and its subclass of BaseReborn.
        Bundle metaData = new Bundle();
        metaData.putString("APP_ID", "app-42");
        // Changes the app's own package info in place, so later meta-data lookups in this test see
        // APP_ID.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
        BaseReborn reborn = new BaseReborn(ctx, "AD01") {};
        reborn.setUrlParam("q=1");
        for (NameValuePair header : reborn.getHeaders())
            print("BaseReborn.getHeaders " + header.getName(), header.getValue());
    }

    @Test
    public void f_device() {
        Application ctx = RuntimeEnvironment.getApplication();
        // The host's part: a dual-SIM device's vendor service.
        ShadowContextImpl base = Shadow.extract(ctx.getBaseContext());
        // Registers the dual-SIM service under the name phone_msim on the base context. Each array
        // holds the values for one slot.
        base.setSystemService("phone_msim", new MSimTelephonyManager(
                new String[] { "89860000000000000001", "13800000001", "860000000000001", "460000000000001" },
                new String[] { "89860000000000000002", "13800000002", "860000000000002", "460000000000002" }));
        // Prints both readers side by side for slots 0 and 1 so their results can be compared.
        for (int slot = 0; slot < 2; slot++) {
            print("SimInfo slot " + slot, SimInfo.getSimICCID(ctx, slot) + " " + SimInfo.getSimPhoneNumber(ctx, slot)
                    + " " + SimInfo.getSimIMEI(ctx, slot) + " " + SimInfo.getSimIMSI(ctx, slot));
            print("DualSimReader slot " + slot, DualSimReader.getSimICCID(ctx, slot) + " " + DualSimReader.getSimPhoneNumber(ctx, slot)
                    + " " + DualSimReader.getSimIMEI(ctx, slot) + " " + DualSimReader.getSimIMSI(ctx, slot));
        }
        try {
            // Slot 2 is beyond the two slots provided; the message of whatever is thrown is
            // printed.
            SimInfo.getSimICCID(ctx, 2);
        } catch (Exception e) {
            print("SimInfo.getSimICCID(ctx, 2)", e.getMessage());
        }
        try {
            // A null context; the message of whatever is thrown is printed.
            DualSimReader.getSimIMEI(null, 0);
        } catch (Exception e) {
            print("DualSimReader.getSimIMEI(null, 0)", e.getMessage());
        }

        // The app's own package counts as installed under Robolectric, while an unknown package
        // name does not.
        print("AppChecker.isPackageInstalled(own package)", AppChecker.isPackageInstalled(ctx, ctx.getPackageName()));
        print("AppChecker.isPackageInstalled(com.example.missing)", AppChecker.isPackageInstalled(ctx, "com.example.missing"));
        print("DateUtils.formatDateTime(1000000000000L)", DateUtils.formatDateTime(1000000000000L));
        // showMessageDialog needs a Context, which is why DateUtils is constructed here while
        // formatDateTime is called statically.
        new DateUtils(ctx).showMessageDialog("已保存");
        print("DateUtils.showMessageDialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        print("Md5Util.md5Half(\"abc\")", Md5Util.md5Half("abc"));
    }
}
