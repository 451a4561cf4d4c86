/*
 * JAXB binding for one distinct value and how often it occurs, with the frequency as an attribute
 * and the value as a child element.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the distinctValueType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "distinctValueType", propOrder = {"value"})
public class DistinctValueType {

    // A primitive long, so a missing frequency attribute reads as 0 rather than null.
    @XmlAttribute(name = "frequency")
    protected long frequency;
    @XmlElement(name = "value")
    protected SemanticsValueType value;

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long value) {
        this.frequency = value;
    }

    public SemanticsValueType getValue() {
        return value;
    }

    public void setValue(SemanticsValueType value) {
        this.value = value;
    }
}
