package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the valueConceptCountType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueConceptCountType", propOrder = {})
public class ValueConceptCountType {

    @XmlAttribute(name = "count")
    protected long count;

    public long getCount() {
        return count;
    }

    public void setCount(long value) {
        this.count = value;
    }
}
