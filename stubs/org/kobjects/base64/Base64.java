/*
 * Stand-in for ksoap2-android's org.kobjects.base64.Base64, which no registry serves: the one
 * member the SDK calls, written from its callers.
 */
package org.kobjects.base64;

public class Base64 {

    /** Base64 text broken by CRLF every 76 characters. */
    public static String encode(byte[] data) {
        return java.util.Base64.getMimeEncoder().encodeToString(data);
    }
}
