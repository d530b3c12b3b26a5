/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope, which no
 * registry serves: writes a SoapObject as a SOAP 1.1 envelope and reads the reply's Body.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When true, the parameters are written in the method's namespace too. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Body>");
        xml.append("<n0:").append(body.name).append(" xmlns:n0=\"").append(escape(body.namespace)).append("\">");
        String prefix = dotNet ? "n0:" : "";
        for (String[] property : body.properties) {
            // No i:type attribute is written here, unlike ksoap2, which types each value unless
            // implicitTypes is set.
            xml.append('<').append(prefix).append(property[0]).append('>');
            xml.append(escape(property[1]));
            xml.append("</").append(prefix).append(property[0]).append('>');
        }
        xml.append("</n0:").append(body.name).append("></v:Body></v:Envelope>");
        return xml.toString();
    }

    private static String escape(String text) {
        if (text == null)
            return "";
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    @Override
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Unreadable SOAP reply", e);
        }
        Element response = body == null ? null : element(body.getFirstChild());
        if (response == null)
            throw new IOException("SOAP reply has no Body content");
        if ("Fault".equals(response.getLocalName())) {
            Node text = response.getElementsByTagName("faultstring").item(0);
            // ksoap2 puts a SoapFault, itself an IOException, holding the code, string and detail,
            // into bodyIn; here only faultstring is kept, in a plain IOException.
            bodyIn = new IOException("SOAP Fault: " + (text == null ? "" : text.getTextContent()));
            return;
        }
        SoapObject result = new SoapObject(response.getNamespaceURI(), response.getLocalName());
        for (Element e = element(response.getFirstChild()); e != null; e = element(e.getNextSibling()))
            result.addProperty(e.getLocalName(), e.getTextContent());
        bodyIn = result;
    }

    /** The first element from node on, among it and its following siblings. */
    private static Element element(Node node) {
        while (node != null && !(node instanceof Element))
            node = node.getNextSibling();
        return (Element) node;
    }

    /** The first value inside the response element; a SOAP Fault is thrown. */
    public Object getResponse() throws IOException {
        if (bodyIn instanceof IOException)
            throw (IOException) bodyIn;
        SoapObject result = (SoapObject) bodyIn;
        return result == null || result.properties.isEmpty() ? null : result.properties.get(0)[1];
    }
}
