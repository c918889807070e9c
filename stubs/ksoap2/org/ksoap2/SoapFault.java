// Stand-in for the ksoap2 SOAP client, written for this project's tests and host runs;
// not the real library. A small working SOAP 1.1 client with only what getSoap uses.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault from the server; the message is its faultstring. */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
