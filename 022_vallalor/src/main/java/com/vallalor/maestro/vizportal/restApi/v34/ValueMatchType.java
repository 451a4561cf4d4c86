/*
 * Binds one value match for JAXB: fieldConceptURI, valueConceptURI and weight are attributes, and
 * the matched value and its value concept are child elements in that order. Each accessor only
 * reads or writes its field.
 */
package com.vallalor.maestro.vizportal.restApi.v34;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Java class for the valueMatchType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueMatchType", propOrder = {"value", "valueConcept"})
public class ValueMatchType {

    @XmlAttribute(name = "fieldConceptURI")
    protected String fieldConceptURI;
    @XmlAttribute(name = "valueConceptURI")
    protected String valueConceptURI;
    // A primitive double, so a missing weight attribute reads as 0.0 and cannot be told apart from
    // an explicit zero.
    @XmlAttribute(name = "weight")
    protected double weight;
    // Both child elements are null when absent from the XML; valueConcept reuses ValueConceptType,
    // which carries its own URI attributes besides the ones on this match.
    @XmlElement(name = "value")
    protected SemanticsValueType value;
    @XmlElement(name = "valueConcept")
    protected ValueConceptType valueConcept;

    public String getFieldConceptURI() {
        return fieldConceptURI;
    }

    public void setFieldConceptURI(String value) {
        this.fieldConceptURI = value;
    }

    public String getValueConceptURI() {
        return valueConceptURI;
    }

    public void setValueConceptURI(String value) {
        this.valueConceptURI = value;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double value) {
        this.weight = value;
    }

    public SemanticsValueType getValue() {
        return value;
    }

    public void setValue(SemanticsValueType value) {
        this.value = value;
    }

    public ValueConceptType getValueConcept() {
        return valueConcept;
    }

    public void setValueConcept(ValueConceptType value) {
        this.valueConcept = value;
    }
}
