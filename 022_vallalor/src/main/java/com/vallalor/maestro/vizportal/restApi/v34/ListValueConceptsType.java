package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the listValueConceptsType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listValueConceptsType", propOrder = {"valueConcepts"})
public class ListValueConceptsType {

    @XmlAttribute(name = "nextPageToken")
    protected String nextPageToken;
    @XmlElement(name = "valueConcept")
    protected List<ValueConceptType> valueConcepts;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String value) {
        this.nextPageToken = value;
    }

    /**
     * Gets the live list of the valueConcepts property; add to it to change the object.
     */
    public List<ValueConceptType> getValueConcepts() {
        if (valueConcepts == null) {
            valueConcepts = new ArrayList<>();
        }
        return this.valueConcepts;
    }
}
