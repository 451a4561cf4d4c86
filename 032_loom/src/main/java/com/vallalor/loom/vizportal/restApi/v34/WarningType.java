/*
 * Binds one warning of a flow: an id and an error code, both taken as text from XML attributes.
 */
package com.vallalor.loom.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the warningType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "warningType", propOrder = {})
public class WarningType {

    @XmlAttribute(name = "id")
    protected String id;
    // The error code is a String, so a non-numeric code in an answer binds without error.
    @XmlAttribute(name = "errorCode")
    protected String errorCode;

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String value) {
        this.errorCode = value;
    }
}
