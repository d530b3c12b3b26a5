/*
 * Stand-in for the proxy server at http://<IPCONNYDJW>/connYDJW_v1/v1/commPorxy, which can't be
 * had here: a small HTTP server on 127.0.0.1 at a free port, started and stopped by whoever uses
 * it. It answers a SOAP 1.1 POST with a response for the method that was called, whose one value
 * is the method's parameters as name=value and the USERLOGINID header it got.
 */
package com.priteria.proxy;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapProxyServer {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private HttpServer server;
    /** The request headers of the last call it answered. */
    public volatile Headers lastHeaders;

    /** Starts on a free port and gives the "127.0.0.1:port" that IPCONNYDJW names. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/connYDJW_v1/v1/commPorxy", this::answer);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        Element method;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Node body = factory.newDocumentBuilder().parse(exchange.getRequestBody())
                    .getElementsByTagNameNS(ENV, "Body").item(0);
            method = (Element) nextElement(body.getFirstChild());
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        StringBuilder value = new StringBuilder(method.getLocalName()).append('(');
        for (Node n = nextElement(method.getFirstChild()); n != null; n = nextElement(n.getNextSibling())) {
            if (value.charAt(value.length() - 1) != '(')
                value.append(", ");
            value.append(n.getLocalName()).append('=').append(n.getTextContent());
        }
        value.append(") USERLOGINID=").append(exchange.getRequestHeaders().getFirst("USERLOGINID"));
        lastHeaders = exchange.getRequestHeaders();

        String reply = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + "<ns:" + method.getLocalName() + "Response xmlns:ns=\"" + method.getNamespaceURI() + "\"><return>"
                + value.toString().replace("&", "&amp;").replace("<", "&lt;")
                + "</return></ns:" + method.getLocalName() + "Response></soap:Body></soap:Envelope>";
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Node nextElement(Node n) {
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE)
            n = n.getNextSibling();
        return n;
    }
}
