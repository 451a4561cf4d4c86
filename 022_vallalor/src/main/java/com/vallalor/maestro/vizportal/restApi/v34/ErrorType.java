/*
 * JAXB binding of the error element that a REST answer can carry: a code attribute plus summary
 * and detail child elements. The request handler flattens these three into the error message that
 * makes a response invalid.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the errorType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorType", propOrder = {"summary", "detail"})
public class ErrorType {

    // The code is kept as a String, so it appears in the flattened message exactly as received.
    @XmlAttribute(name = "code")
    protected String code;
    @XmlElement(name = "summary")
    protected String summary;
    @XmlElement(name = "detail")
    protected String detail;

    public String getCode() {
        return code;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String value) {
        this.summary = value;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String value) {
        this.detail = value;
    }
}
