package com.priteria.sdk2.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.dorrilin.hitomservice.mqtt.MqttHelper;
import com.priteria.proxy.SoapProxyServer;
import com.priteria.sdk.data.BaseReborn;
import com.priteria.sdk.data.UserCenterTest;
import com.priteria.sdk2.http.data.HttpSoapReborn;
import com.priteria.sdk2.http.v2.HttpSoapQuest;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The address is host:port with no scheme. Each call stores every field again, so a test never
     * depends on what an earlier test stored.
     */
    private void userCenterPointsAt(String address) {
        MqttHelper.insertData(app, "{\"IPCONNYDJW\":\"" + address + "\",\"NUMBER\":\"100001\",\"TFID\":\"TF1\","
                + "\"IMEI\":\"8600\",\"IMSI\":\"4600\"}", "all");
    }

    @Before
    public void hostUserCenter() {
        // This runs before each test, so every test starts with the user center registered.
        UserCenterTest.installUserCenter(app);
    }

    @Test
    public void aSoapCallReachesTheProxyWithItsHeadersAndReturnsTheAnswer() throws Exception {
        SoapProxyServer proxy = new SoapProxyServer();
        userCenterPointsAt(proxy.start());
        try {
            // The login id argument is empty here, and the expected answer below shows the stored
            // NUMBER 100001 sent in its place; the base64 flag is false.
            HttpSoapReborn request = new HttpSoapReborn(app, "http://ws.example/", "getCase", "AD01", "CAD", "p=1", "", false);
            // "A&1" holds an ampersand, so it comes back unchanged only if it is escaped when sent
            // and unescaped by the server's parser.
            request.addProperty("caseId", "A&1");
            request.addProperty("page", "2");
            // The proxy answers "method(name=value, ...) USERLOGINID=header", so this one string
            // checks the method name, the parameter order and values, and the login header
            // together.
            assertEquals("getCase(caseId=A&1, page=2) USERLOGINID=100001", HttpSoapQuest.quest(request));
            assertEquals("AD01", proxy.lastHeaders.getFirst("AD"));
            assertEquals("p=1", proxy.lastHeaders.getFirst("URLPARAM"));
            assertEquals("CAD", proxy.lastHeaders.getFirst("CLIENTAD"));
            assertEquals("TF1", proxy.lastHeaders.getFirst("TFID"));
            assertEquals("8600", proxy.lastHeaders.getFirst("IMEI"));
            // The stored IMSI is sent under the header name SIMSN.
            assertEquals("4600", proxy.lastHeaders.getFirst("SIMSN"));
            // The version here is "v1.0", unlike the "1" that BaseReborn sends in the last test.
            assertEquals("v1.0", proxy.lastHeaders.getFirst("VERSION"));
            assertEquals("false", proxy.lastHeaders.getFirst("ISBASE64"));
        } finally {
            proxy.stop();
        }
    }

    @Test
    public void aVoidOperationsEmptyReplyGivesNull() throws Exception {
        // SoapProxyServer always puts a return value in its reply, so this server is written by
        // hand to answer with an empty saveResponse element.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/connYDJW_v1/v1/commPorxy", exchange -> {
            byte[] reply = ("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<n:saveResponse xmlns:n=\"ns\"/></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
            // The request body is drained before the reply is sent.
            exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        proxy.start();
        try {
            userCenterPointsAt("127.0.0.1:" + proxy.getAddress().getPort());
            // The response element has no child, so there is no first value, and quest must give
            // null rather than fail.
            assertNull(HttpSoapQuest.quest(new HttpSoapReborn(app, "ns", "save", "AD01", "CAD", "", "", false)));
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void aGivenLoginIdAndBase64AreSentAsTheyAre() {
        // Port 1 is never dialled: this test only reads the URL and headers that the constructor
        // builds.
        userCenterPointsAt("127.0.0.1:1");
        HttpSoapReborn request = new HttpSoapReborn(app, "ns", "m", "AD01", "CAD", "", "u7", true);
        assertEquals("http://127.0.0.1:1/connYDJW_v1/v1/commPorxy", request.getURL());
        // Headers are read by position: index 2 is the login id, "u7" as given rather than the
        // stored 100001, and index 8 is ISBASE64. Reordering the header list breaks this test.
        assertEquals("u7", request.getHeaders().get(2).getValue());
        assertEquals("true", request.getHeaders().get(8).getValue());
    }

    @Test
    public void aMissingRequestIsRefused() {
        try {
            // A null request must raise an exception carrying exactly this message.
            HttpSoapQuest.quest(null);
            fail();
        } catch (Exception e) {
            assertEquals("输入参数为空！", e.getMessage());
        }
    }

    @Test
    public void anAppsRebornGivesTheProxyHeadersWithItsAppId() throws Exception {
        userCenterPointsAt("127.0.0.1:1");
        Bundle metaData = new Bundle();
        metaData.putString("APP_ID", "app-42");
        // Robolectric's mutable package info lets the test add manifest meta-data, from which the
        // reborn takes its APP_ID.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;

        // The empty braces make an anonymous subclass, so BaseReborn can be created whether or not
        // it is abstract.
        BaseReborn reborn = new BaseReborn(app, "AD01") {};
        reborn.setUrlParam("q=1");
        // Map equality ignores order, so this checks names and values but not header order; a
        // repeated header name would keep only its last value.
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (NameValuePair pair : reborn.getHeaders())
            headers.put(pair.getName(), pair.getValue());
        Map<String, String> expected = new LinkedHashMap<String, String>();
        expected.put("AD", "AD01");
        expected.put("TFID", "TF1");
        expected.put("IMEI", "8600");
        expected.put("USERLOGINID", "100001");
        expected.put("SIMSN", "4600");
        // The version here is "1", not the "v1.0" that HttpSoapReborn sends.
        expected.put("VERSION", "1");
        expected.put("ISBASE64", "false");
        // This expected value matches the Robolectric application's package name.
        expected.put("APP_PACKAGENAME", "com.priteria.sdk");
        expected.put("APP_ID", "app-42");
        expected.put("URLPARAM", "q=1");
        assertEquals(expected, headers);
    }
}
