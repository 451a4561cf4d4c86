/*
 * Fetches the server's /auth document as XML and returns the trimmed text of its first
 * document_version element. A RestTemplate, default or supplied, does the GET, and
 * SafeDocumentBuilderFactory parses the reply.
 */
package com.vallalor.maestro.vizportal.clientXmlApi.util;

import com.vallalor.maestro.vizportal.SafeDocumentBuilderFactory;

import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.springframework.web.client.RestTemplate;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Client of the server's client XML API, which describes the server to desktop clients.
 */
public class ClientXmlApiClient {

    public static final String SERVER_INFO_PATH = "/auth";
    public static final String DOCUMENT_VERSION_ELEMENT = "document_version";

    private final RestTemplate restTemplate;

    public ClientXmlApiClient() {
        this(new RestTemplate());
    }

    public ClientXmlApiClient(RestTemplate restTemplate) {
        this.restTemplate = restTemplate;
    }

    /**
     * The document version the server writes, or null when its answer names none.
     */
    public String getVizportalDocumentVersion(String serverHost) throws URISyntaxException {
        // Trailing slashes are stripped so the path is not doubled: "h//" becomes
        // "h/auth?format=xml".
        URI uri = new URI(serverHost.replaceAll("/+$", "") + SERVER_INFO_PATH + "?format=xml");
        String xml = restTemplate.getForObject(uri, String.class);
        // getForObject gives null for an empty body, which is treated like a missing element.
        if (xml == null) {
            return null;
        }
        try {
            NodeList nodes = SafeDocumentBuilderFactory.newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)))
                    .getElementsByTagName(DOCUMENT_VERSION_ELEMENT);
            return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
        } catch (Exception e) {
            // Any parse or setup failure, a rejected DOCTYPE included, is wrapped unchecked with
            // the host named; a bad URI throws URISyntaxException before this point.
            throw new IllegalStateException("Cannot read the server info of " + serverHost, e);
        }
    }
}
