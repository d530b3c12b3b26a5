/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject, which no registry serves: a
 * named element with its properties in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    String namespace;
    String name;
    List<String[]> properties = new ArrayList<String[]>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Values become toString text here, whereas ksoap2 keeps the object itself.
        properties.add(new String[] { name, value == null ? null : value.toString() });
        return this;
    }
}
