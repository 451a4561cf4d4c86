/*
 * Binds a value concept for JAXB as three URI attributes plus a value element and repeated name
 * elements, written in the propOrder sequence of value, then names. The scalar accessors only read
 * and write their fields. getNames creates the list lazily, so callers can add to it directly, and
 * JAXB fills the same field when reading.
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
 * Java class for the valueConceptType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "valueConceptType", propOrder = {"value", "names"})
public class ValueConceptType {

    @XmlAttribute(name = "uri")
    protected String uri;
    @XmlAttribute(name = "fieldConceptURI")
    protected String fieldConceptURI;
    @XmlAttribute(name = "parentValueConceptURI")
    protected String parentValueConceptURI;
    @XmlElement(name = "value")
    protected SemanticsValueType value;
    // The element name is singular, so each <name> child becomes one list entry; the field stays
    // null until a name is read or getNames is called.
    @XmlElement(name = "name")
    protected List<NameType> names;

    public String getUri() {
        return uri;
    }

    public void setUri(String value) {
        this.uri = value;
    }

    public String getFieldConceptURI() {
        return fieldConceptURI;
    }

    public void setFieldConceptURI(String value) {
        this.fieldConceptURI = value;
    }

    public String getParentValueConceptURI() {
        return parentValueConceptURI;
    }

    public void setParentValueConceptURI(String value) {
        this.parentValueConceptURI = value;
    }

    public SemanticsValueType getValue() {
        return value;
    }

    public void setValue(SemanticsValueType value) {
        this.value = value;
    }

    /**
     * Gets the live list of the names property; add to it to change the object.
     */
    public List<NameType> getNames() {
        // Lazy creation means the shown getter never hands back null, and with no setter this live
        // list is the only way to change the names.
        if (names == null) {
            names = new ArrayList<>();
        }
        return this.names;
    }
}
