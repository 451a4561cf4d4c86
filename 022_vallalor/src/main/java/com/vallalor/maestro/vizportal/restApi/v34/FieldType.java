/*
 * Describes one field by name, data type and role, all carried as attributes, plus a list of
 * sample values bound from repeated sampleValue elements.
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
 * Java class for the fieldType complex type of the server REST API.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldType", propOrder = {"sampleValues"})
public class FieldType {

    @XmlAttribute(name = "name")
    protected String name;
    // Enum-typed attributes are written as the enum's XML value text; both dataType and fieldRole
    // stay null when the attribute is absent.
    @XmlAttribute(name = "dataType")
    protected DataTypeType dataType;
    @XmlAttribute(name = "fieldRole")
    protected FieldRoleType fieldRole;
    @XmlElement(name = "sampleValue")
    protected List<DistinctValueType> sampleValues;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public DataTypeType getDataType() {
        return dataType;
    }

    public void setDataType(DataTypeType value) {
        this.dataType = value;
    }

    public FieldRoleType getFieldRole() {
        return fieldRole;
    }

    public void setFieldRole(FieldRoleType value) {
        this.fieldRole = value;
    }

    /**
     * Gets the live list of the sampleValues property; add to it to change the object.
     */
    public List<DistinctValueType> getSampleValues() {
        // The list is created on the first call because field binding leaves it null when no
        // sampleValue element was read. The returned list is the field itself, so edits change
        // what is marshalled.
        if (sampleValues == null) {
            sampleValues = new ArrayList<>();
        }
        return this.sampleValues;
    }
}
