/*
 * A lookup node whose only data is the optional "domain" attribute; it has no child elements.
 */
package com.vallalor.expressions.aqlFormat;

import com.vallalor.expressions.lang.expressions.api.CompiledExpression;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A lookup of a value in a domain.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LookupExpType")
public class LookupExpType extends CompiledExpression {

    /**
     * Null when the attribute is absent; a null domain is left out when the node is written.
     */
    @XmlAttribute(name = "domain")
    protected String domain;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String value) {
        this.domain = value;
    }
}
