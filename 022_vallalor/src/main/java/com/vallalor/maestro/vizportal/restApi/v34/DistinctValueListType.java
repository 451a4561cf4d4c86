package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the distinctValueListType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "distinctValueListType", propOrder = {"distinctValue"})
public class DistinctValueListType {

    @XmlElement(name = "distinctValue")
    protected List<DistinctValueType> distinctValue;

    /**
     * Gets the live list of the distinctValue property; add to it to change the object.
     */
    public List<DistinctValueType> getDistinctValue() {
        if (distinctValue == null) {
            distinctValue = new ArrayList<>();
        }
        return this.distinctValue;
    }
}
