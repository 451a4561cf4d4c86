/*
 * Builds DOM parsers that refuse DOCTYPE declarations and skip external entities, XInclude and
 * entity expansion, for XML read from the server or from files; ClientXmlApiClient parses the
 * server info reply with it.
 */
package com.vallalor.maestro.vizportal;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Document builders for XML from the server or from files: no DTDs, no external entities.
 */
public final class SafeDocumentBuilderFactory {

    private SafeDocumentBuilderFactory() {
    }

    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // setFeature throws ParserConfigurationException when the parser lacks a feature, so
        // callers get an error rather than a parser without that setting.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setXIncludeAware(false);
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }
}
