package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the fieldMatchListType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldMatchListType", propOrder = {"fieldMatch"})
public class FieldMatchListType {

    @XmlElement(name = "fieldMatch")
    protected List<FieldMatchType> fieldMatch;

    /**
     * Gets the live list of the fieldMatch property; add to it to change the object.
     */
    public List<FieldMatchType> getFieldMatch() {
        if (fieldMatch == null) {
            fieldMatch = new ArrayList<>();
        }
        return this.fieldMatch;
    }
}
