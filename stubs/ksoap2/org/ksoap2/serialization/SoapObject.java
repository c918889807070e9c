// Stand-in for the ksoap2 SOAP client, written for this project's tests and host runs;
// not the real library. A small working SOAP 1.1 client with only what getSoap uses.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** The request element: its namespace, name and properties in the order added. */
public class SoapObject {
    final String namespace;
    final String name;
    final List<String> propertyNames = new ArrayList<String>();
    final List<Object> propertyValues = new ArrayList<Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }
}
