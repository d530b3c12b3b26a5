/*
 * Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE, which no registry serves:
 * POSTs the envelope as text/xml with the given request headers and reads the reply.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;

public class HttpTransportSE {
    private String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * This returns nothing, whereas ksoap2's call gives the list of response headers.
     */
    public void call(String soapAction, SoapEnvelope envelope, List headers) throws IOException {
        byte[] request = envelope.write().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction == null ? "" : soapAction);
            if (headers != null) {
                for (Object header : headers) {
                    HeaderProperty property = (HeaderProperty) header;
                    connection.setRequestProperty(property.getKey(), property.getValue());
                }
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            // A SOAP Fault comes with status 500 and is read like any other reply.
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null)
                throw new IOException("HTTP " + connection.getResponseCode());
            try {
                envelope.parse(in);
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
