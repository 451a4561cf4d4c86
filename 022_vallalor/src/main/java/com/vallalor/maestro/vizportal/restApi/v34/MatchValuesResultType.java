package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the matchValuesResultType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "matchValuesResultType", propOrder = {"valueMatches"})
public class MatchValuesResultType {

    @XmlElement(name = "valueMatch")
    protected List<ValueMatchType> valueMatches;

    /**
     * Gets the live list of the valueMatches property; add to it to change the object.
     */
    public List<ValueMatchType> getValueMatches() {
        if (valueMatches == null) {
            valueMatches = new ArrayList<>();
        }
        return this.valueMatches;
    }
}
