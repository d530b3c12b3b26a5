/*
 * Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope, which no registry serves: the request
 * body that goes out and the reply body that comes in.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

/**
 * The version argument is ignored here, whereas in ksoap2 it picks the envelope's namespaces.
 */
public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    /** Only SOAP 1.1 (VER11) is written. */
    public SoapEnvelope(int version) {
    }

    /** The whole SOAP 1.1 envelope around bodyOut. */
    public abstract String write();

    /** Reads the reply's Body into bodyIn. */
    public abstract void parse(InputStream in) throws IOException;
}
