/*
 * Root element of a 3.3 answer that carries only an error element. getError returns null when the
 * answer has none.
 */
package com.vallalor.loom.vizportal.restApi.v33;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Root of a response of the server REST API 3.3.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tsResponse", propOrder = {"error"})
@XmlRootElement(name = "tsResponse")
public class TsResponse {

    @XmlElement(name = "error")
    protected ErrorType error;

    public ErrorType getError() {
        return error;
    }

    public void setError(ErrorType value) {
        this.error = value;
    }
}
