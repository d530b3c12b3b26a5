/*
 * Pins the exact URLs that CoreData builds in test mode from its first address and the fixed
 * sample device values. TARGET is long enough that its Base64 text passes 76 characters. At that
 * point a MIME encoder inserts a line break and a basic encoder does not, so the test tells the
 * two encodings apart. buildProxyUrl is expected to MIME-encode the path only, and
 * buildWebProxyUrl to plain-encode the whole URL.
 */
package com.priteria.sdk.data;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProxyUrlTest {
    private static final String TARGET = "http://app.example/a/very/long/path/that/makes/the/base64/text/wrap/past/seventy/six/characters.html?q=1";

    /**
     * Basic encoder with no line breaks, unlike the MIME encoder used for the expected URLPARAM.
     */
    private static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void proxyUrlsCarryTheAccessHostTheDeviceAndTheBase64Url() {
        CoreData data = new CoreData(RuntimeEnvironment.getApplication(), true,
                new String[] { "127.0.0.1:8080", "mqtt", "gps" });

        String path = "/a/very/long/path/that/makes/the/base64/text/wrap/past/seventy/six/characters.html";
        // IMEI, USERLOGINID, TFID and SIMSN come from the test-mode sample values, not from the
        // address array.
        assertEquals("http://127.0.0.1:8080/connYDJW_v1/v1/proxyV5?AD=AD01&IMEI=CeShiIMEI12345678&CLIENTAD=C01"
                + "&USERLOGINID=999999&TFID=CeShiTFID12345678&SIMSN=CeShiIMSI12345678&URLPARAM="
                + Base64.getMimeEncoder().encodeToString(path.getBytes(StandardCharsets.UTF_8)),
                data.buildProxyUrl("AD01", "C01", TARGET));

        String web = "http://127.0.0.1:8080/connYDJW_v1/v1/proxyV5?iswebapp=1&webappcode=UA&webappchar=GBK&webappurl=" + b64(TARGET);
        assertEquals(web, data.buildWebProxyUrl(TARGET, "GBK", "UA", "1"));
        // MqttHelper.buildWebAppUrl must return the same string as CoreData.buildWebProxyUrl for
        // the same data.
        assertEquals(web, com.dorrilin.hitomservice.mqtt.MqttHelper.buildWebAppUrl(data, TARGET, "GBK", "UA", "1"));
    }
}
