/*
 * Registers this package's element factories with JAXB, so a JAXBContext built for the package can
 * create each element and find the "logical-query" element declaration.
 */
package com.vallalor.expressions.aqlFormat;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

/**
 * Creates the element instances of this package.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * The element name uses the empty namespace and the local name "logical-query".
     */
    private final static QName _LogicalQuery_QNAME = new QName("", "logical-query");

    public ObjectFactory() {
    }

    public LogicalExpElt createLogicalExpElt() {
        return new LogicalExpElt();
    }

    public LogicalQueryType createLogicalQueryType() {
        return new LogicalQueryType();
    }

    @XmlElementDecl(namespace = "", name = "logical-query")
    public JAXBElement<LogicalQueryType> createLogicalQuery(LogicalQueryType value) {
        return new JAXBElement<>(_LogicalQuery_QNAME, LogicalQueryType.class, null, value);
    }
}
