// Stand-in for the ksoap2 SOAP client, written for this project's tests and host runs;
// not the real library. A small working SOAP 1.1 client with only what getSoap uses.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Vector;

/**
 * Writes the SoapObject rpc/encoded: the method element in its namespace, each property an
 * un-namespaced child typed d:string (its toString()), null as i:null="true".
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** Accepted; only the non-.NET form (dotNet = false) is written. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(StringBuilder out) {
        if (!(bodyOut instanceof SoapObject)) return;
        SoapObject req = (SoapObject) bodyOut;
        out.append("<n0:").append(req.name).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"")
                .append(escape(req.namespace)).append("\">");
        for (int i = 0; i < req.propertyNames.size(); i++) {
            String name = req.propertyNames.get(i);
            Object value = req.propertyValues.get(i);
            if (value == null) {
                out.append('<').append(name).append(" i:null=\"true\" />");
            } else {
                out.append('<').append(name).append(" i:type=\"d:string\">")
                        .append(escape(value.toString())).append("</").append(name).append('>');
            }
        }
        out.append("</n0:").append(req.name).append('>');
    }

    /**
     * The text of the single child of the reply's first Body element ("" when empty); null when
     * it has none; a Vector of the texts when it has several. Throws the Fault if there was one.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof Element)) return null;
        Vector<String> texts = new Vector<String>();
        for (Node n = ((Element) bodyIn).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) texts.add(n.getTextContent());
        }
        if (texts.isEmpty()) return null;
        return texts.size() == 1 ? texts.get(0) : texts;
    }
}
