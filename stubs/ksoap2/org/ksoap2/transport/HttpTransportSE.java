// Stand-in for the ksoap2 SOAP client, written for this project's tests and host runs;
// not the real library. A small working SOAP 1.1 client with only what getSoap uses.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POSTs the envelope to the URL (SOAPAction header, text/xml) and parses the reply into it.
 * A reply other than 200 is parsed too when it is a SOAP Fault; otherwise it is an IOException.
 */
public class HttpTransportSE {
    private final String url;
    private final int timeout;
    /** Accepted; nothing is kept for debugging. */
    public boolean debug;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.write().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream os = connection.getOutputStream();
            os.write(request);
            os.close();

            int status = connection.getResponseCode();
            InputStream is = status == HttpURLConnection.HTTP_OK ? connection.getInputStream()
                    : connection.getErrorStream();
            if (is == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            try {
                envelope.parse(is);
            } catch (XmlPullParserException e) {
                if (status == HttpURLConnection.HTTP_OK) throw e;
                throw new IOException("HTTP request failed, HTTP status: " + status);
            } finally {
                is.close();
            }
            if (status != HttpURLConnection.HTTP_OK && !(envelope.bodyIn instanceof org.ksoap2.SoapFault)) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
