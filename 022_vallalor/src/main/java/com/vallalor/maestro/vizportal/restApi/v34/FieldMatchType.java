/*
 * Pairs a field concept, given by URI and optionally embedded in full, with a numeric weight and a
 * list of value matches, so that one match result can be bound through JAXB.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * Java class for the fieldMatchType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldMatchType", propOrder = {"fieldConcept", "valueMatches"})
public class FieldMatchType {

    @XmlAttribute(name = "fieldConceptURI")
    protected String fieldConceptURI;
    // The weight is a primitive double, so an absent weight attribute reads back as 0.0 and cannot
    // be told apart from an explicit zero; marshalling always writes it.
    @XmlAttribute(name = "weight")
    protected double weight;
    // This field may stay null even when fieldConceptURI is set; nothing here keeps the two
    // consistent.
    @XmlElement(name = "fieldConcept")
    protected FieldConceptType fieldConcept;
    @XmlElement(name = "valueMatch")
    protected List<ValueMatchType> valueMatches;

    public String getFieldConceptURI() {
        return fieldConceptURI;
    }

    public void setFieldConceptURI(String value) {
        this.fieldConceptURI = value;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double value) {
        this.weight = value;
    }

    public FieldConceptType getFieldConcept() {
        return fieldConcept;
    }

    public void setFieldConcept(FieldConceptType value) {
        this.fieldConcept = value;
    }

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
